/*
 * Carries fourteen int volume values between processes as an Android Parcelable. writeToParcel
 * writes them in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. Each value is a public field that also has a getter and a setter, so
 * callers can fill the object either way before sending it.
 */
package aidl.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class kgData implements Parcelable {

    public int getXivolume1() {
        return xivolume1;
    }

    public void setXivolume1(int xivolume1) {
        this.xivolume1 = xivolume1;
    }

    public int getXivolume2() {
        return xivolume2;
    }

    public void setXivolume2(int xivolume2) {
        this.xivolume2 = xivolume2;
    }

    public int getLeftvolume1() {
        return leftvolume1;
    }

    public void setLeftvolume1(int leftvolume1) {
        this.leftvolume1 = leftvolume1;
    }

    public int getLeftvolume2() {
        return leftvolume2;
    }

    public void setLeftvolume2(int leftvolume2) {
        this.leftvolume2 = leftvolume2;
    }

    public int getRightvolume1() {
        return rightvolume1;
    }

    public void setRightvolume1(int rightvolume1) {
        this.rightvolume1 = rightvolume1;
    }

    public int getRightvolume2() {
        return rightvolume2;
    }

    public void setRightvolume2(int rightvolume2) {
        this.rightvolume2 = rightvolume2;
    }

    public int getGaovolume1() {
        return gaovolume1;
    }

    public void setGaovolume1(int gaovolume1) {
        this.gaovolume1 = gaovolume1;
    }

    public int getGaovolume2() {
        return gaovolume2;
    }

    public void setGaovolume2(int gaovolume2) {
        this.gaovolume2 = gaovolume2;
    }

    public int getDitvolume1() {
        return ditvolume1;
    }

    public void setDitvolume1(int ditvolume1) {
        this.ditvolume1 = ditvolume1;
    }

    public int getDivolume2() {
        return divolume2;
    }

    public void setDivolume2(int divolume2) {
        this.divolume2 = divolume2;
    }

    public int getHuatongvolume() {
        return huatongvolume;
    }

    public void setHuatongvolume(int huatongvolume) {
        this.huatongvolume = huatongvolume;
    }

    public int getGaotvolume() {
        return gaotvolume;
    }

    public void setGaotvolume(int gaotvolume) {
        this.gaotvolume = gaotvolume;
    }

    public int getDivolume() {
        return divolume;
    }

    public void setDivolume(int divolume) {
        this.divolume = divolume;
    }

    public int getHunvolume() {
        return hunvolume;
    }

    public void setHunvolume(int hunvolume) {
        this.hunvolume = hunvolume;
    }

    /**
     * No range is enforced on any value: the setters and the parcel code store and copy any int
     * unchanged, with no clamping.
     */
    public int xivolume1;
    public int xivolume2;
    public int leftvolume1;
    public int leftvolume2;
    public int rightvolume1;
    public int rightvolume2;
    public int gaovolume1;
    public int gaovolume2;
    public int ditvolume1;
    public int divolume2;
    public int huatongvolume;
    public int gaotvolume;
    public int divolume;
    public int hunvolume;

    /**
     * The no-argument constructor leaves every value at 0 until a setter or field assignment
     * changes it.
     */
    public kgData (){
    }

    /**
     * Reads the fourteen ints in exactly the order writeToParcel writes them. Parcel data carries
     * no field names, so adding, removing or reordering a field on only one side shifts every
     * later value into the wrong field.
     */
    protected kgData(Parcel in) {
        xivolume1 = in.readInt();
        xivolume2 = in.readInt();
        leftvolume1 = in.readInt();
        leftvolume2 = in.readInt();
        rightvolume1 = in.readInt();
        rightvolume2 = in.readInt();
        gaovolume1 = in.readInt();
        gaovolume2 = in.readInt();
        ditvolume1 = in.readInt();
        divolume2 = in.readInt();
        huatongvolume = in.readInt();
        gaotvolume = in.readInt();
        divolume = in.readInt();
        hunvolume = in.readInt();
    }

    /**
     * The Android framework looks up this static field by the exact name CREATOR to rebuild
     * objects on the receiving side. newArray only allocates, leaving each slot null.
     */
    public static final Creator<kgData> CREATOR = new Creator<kgData>() {
        @Override
        public kgData createFromParcel(Parcel in) {
            return new kgData(in);
        }

        @Override
        public kgData[] newArray(int size) {
            return new kgData[size];
        }
    };

    /**
     * Returns 0 because only plain ints are written and the content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored because plain ints need no special handling. The write order is the wire
     * format shared with the Parcel constructor: for example, huatongvolume is the 11th int
     * written and also the 11th int read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(xivolume1);
        dest.writeInt(xivolume2);
        dest.writeInt(leftvolume1);
        dest.writeInt(leftvolume2);
        dest.writeInt(rightvolume1);
        dest.writeInt(rightvolume2);
        dest.writeInt(gaovolume1);
        dest.writeInt(gaovolume2);
        dest.writeInt(ditvolume1);
        dest.writeInt(divolume2);
        dest.writeInt(huatongvolume);
        dest.writeInt(gaotvolume);
        dest.writeInt(divolume);
        dest.writeInt(hunvolume);
    }

}
