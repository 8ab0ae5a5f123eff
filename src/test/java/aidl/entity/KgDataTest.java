/*
 * Round-trips one kgData through an Android Parcel under Robolectric and compares every field with
 * what was set.
 */
package aidl.entity;

import static org.junit.Assert.assertArrayEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KgDataTest {

    // The fourteen volume values survive a Parcel, each in its own field.
    @Test
    public void fourteenValuesSurviveAParcel() {
        kgData data = new kgData();
        data.xivolume1 = 1;
        data.xivolume2 = 2;
        data.leftvolume1 = 3;
        data.leftvolume2 = 4;
        data.rightvolume1 = 5;
        data.rightvolume2 = 6;
        data.gaovolume1 = 7;
        data.gaovolume2 = 8;
        data.ditvolume1 = 9;
        data.divolume2 = 10;
        data.huatongvolume = 11;
        data.gaotvolume = 12;
        data.divolume = 13;
        // Each field gets a different value and one is negative, so a swapped field order or a
        // lost sign changes the compared array.
        data.hunvolume = -14;
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the first written value; without
        // this, reading would start past the end.
        parcel.setDataPosition(0);
        kgData copy = kgData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, -14}, new int[]{copy.xivolume1,
                copy.xivolume2, copy.leftvolume1, copy.leftvolume2, copy.rightvolume1, copy.rightvolume2, copy.gaovolume1, copy.gaovolume2, copy.ditvolume1, copy.divolume2,
                copy.huatongvolume, copy.gaotvolume, copy.divolume, copy.hunvolume});
    }
}
