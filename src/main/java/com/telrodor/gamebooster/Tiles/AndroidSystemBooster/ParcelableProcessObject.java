/*
 * Carries one running process as a card item: its id, rank, app name and title, plus CPU, memory
 * and battery readings kept both as numbers and as display text, and a background flag. The metric
 * setters format their text and hand it to the parent's slot methods: battery goes to slot 0,
 * memory to slot 1 and CPU to slot 2, the same keys SlotMap creates. writeToParcel stores the
 * parent's state and then these fields, and readFromParcel reads them back in the same order.
 * CREATOR rebuilds objects through the Parcel constructor.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.telrodor.gamebooster.GUI.ParcelableObject;
import com.telrodor.gamebooster.database.SizeFormatter;

public class ParcelableProcessObject extends ParcelableObject {
    /**
     * Android's Parcelable mechanism looks up this static field to recreate objects, and
     * ProcessObjectCreator builds them from a Parcel.
     */
    public static final Parcelable.Creator CREATOR;
    private String appName;
    private float batteryPercent;
    private String batteryText;
    private float cpuPercent;
    private String cpuText;
    private boolean[] flags;
    private float memoryBytes;
    private String memoryText;
    private int processId;
    private int rank;
    private String title;

    static {
        CREATOR = new ProcessObjectCreator();
    }

    public ParcelableProcessObject() {
        this.processId = 0;
        this.rank = -1;
        this.appName = "";
        this.title = "";
        this.cpuPercent = 0.0f;
        this.cpuText = "-";
        this.memoryBytes = 0.0f;
        this.memoryText = "-";
        // Starts at -1. setBatteryPercent stores only values strictly between 0 and 100, so this
        // stays -1 until such a value arrives.
        this.batteryPercent = -1.0f;
        this.batteryText = "-";
        // Holds exactly one entry, the background flag read by isBackground. It must stay length 1,
        // because readBooleanArray fills this array and needs the written length to match.
        this.flags = new boolean[]{true};
    }

    public ParcelableProcessObject(String appname, Drawable icon, boolean enabled, boolean background) {
        // SlotMap supplies keys 0, 1 and 2 for the three metric slots, and the background argument
        // lands in flags[0].
        super(appname, icon, new SlotMap(), enabled, 0, 0);
        this.processId = 0;
        this.rank = -1;
        this.appName = "";
        this.title = "";
        this.cpuPercent = 0.0f;
        this.cpuText = "-";
        this.memoryBytes = 0.0f;
        this.memoryText = "-";
        this.batteryPercent = -1.0f;
        this.batteryText = "-";
        this.flags = new boolean[]{true};
        this.flags[0] = background;
    }

    /**
     * Defaults are set first, and readFromParcel then overwrites each one. flags has to be
     * allocated before that call.
     */
    public ParcelableProcessObject(Parcel input) {
        super(input);
        this.processId = 0;
        this.rank = -1;
        this.appName = "";
        this.title = "";
        this.cpuPercent = 0.0f;
        this.cpuText = "-";
        this.memoryBytes = 0.0f;
        this.memoryText = "-";
        this.batteryPercent = -1.0f;
        this.batteryText = "-";
        this.flags = new boolean[]{true};
        readFromParcel(input);
    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
        setSummary(this.appName);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stores the title and mirrors it into the parent's description. This is separate from the
     * two-argument setTitle, which fills a value slot.
     */
    public void setTitle(String title) {
        this.title = title;
        setDescription(this.title);
    }

    public float getCpuPercent() {
        return cpuPercent;
    }

    public void setCpuPercent(float cpuPercent) {
        this.cpuPercent = cpuPercent;
        // The raw value is stored even when it is out of range, but cpuText then keeps its old
        // text and the slot shows "-". For example, 0 or 100 give "-".
        if (this.cpuPercent <= 0.0f || this.cpuPercent >= 100.0f) {
            setCpuValue("-");
            return;
        }
        // String.format uses the default locale, so the decimal separator may be a comma; that is
        // why both forms are checked below. For example, 12.345 gives "12.35 %" or "12,35 %", and
        // 0.003 gives "0.00 %", which becomes "0.01 %".
        this.cpuText = String.format("%.2f %s", new Object[]{Float.valueOf(this.cpuPercent), "%"});
        // a tiny non-zero value would otherwise show as zero
        if (this.cpuText.equals("0,00 %") || this.cpuText.equals("0.00 %")) {
            this.cpuText = "0.01 %";
        }
        setCpuValue(this.cpuText);
    }

    public float getMemoryBytes() {
        return memoryBytes;
    }

    public void setMemoryBytes(float memoryBytes) {
        this.memoryBytes = memoryBytes;
        // There is no range check here: any value, zero included, is formatted and shown in slot
        // 1.
        this.memoryText = new SizeFormatter(this.memoryBytes, 1, 1024).getFormatted();
        setMemoryValue(this.memoryText);
    }

    public float getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(float batteryPercent) {
        // Values outside (0, 100) only show "-" and leave batteryPercent and batteryText as they
        // were. For example, 1.23456 is stored and shown as "1.235 %".
        if (!(batteryPercent > 0.0f && batteryPercent < 100.0f)) {
            setBatteryValue("-");
            return;
        }
        this.batteryPercent = batteryPercent;
        this.batteryText = String.format("%.3f %s", new Object[]{Float.valueOf(this.batteryPercent), "%"});
        setBatteryValue(this.batteryText);
    }

    public boolean isBackground() {
        // Only the four-argument constructor or a parcel sets this; the other constructors leave
        // it true.
        return this.flags[0];
    }

    public void setBatteryValue(String battery) {
        // Null or empty text is ignored, so the slot keeps what it showed before. Every title,
        // subtitle and color setter uses slot 0 for battery, 1 for memory and 2 for CPU.
        if (battery != null && !battery.isEmpty()) {
            setTitle(0, battery);
        }
    }

    public void setBatteryDetail(String detail) {
        if (detail != null && !detail.isEmpty()) {
            setSubtitle(0, detail);
        }
    }

    public void setCpuValue(String cpu) {
        if (cpu != null && !cpu.isEmpty()) {
            setTitle(2, cpu);
        }
    }

    public void setCpuDetail(String detail) {
        if (detail != null && !detail.isEmpty()) {
            setSubtitle(2, detail);
        }
    }

    public void setMemoryValue(String memory) {
        if (memory != null && !memory.isEmpty()) {
            setTitle(1, memory);
        }
    }

    public void setMemoryDetail(String detail) {
        if (detail != null && !detail.isEmpty()) {
            setSubtitle(1, detail);
        }
    }

    public void setBatteryIcon(int color) {
        setColor(0, color);
    }

    public void setCpuIcon(int color) {
        setColor(2, color);
    }

    public void setMemoryIcon(int color) {
        setColor(1, color);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent state goes first, then name and this class's fields. The order must match
        // readFromParcel field for field, so a field added to one needs the same place in the
        // other.
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeInt(this.processId);
        dest.writeInt(this.rank);
        dest.writeString(this.appName);
        dest.writeString(this.title);
        dest.writeString(this.cpuText);
        dest.writeString(this.memoryText);
        dest.writeString(this.batteryText);
        dest.writeFloat(this.cpuPercent);
        dest.writeFloat(this.memoryBytes);
        dest.writeFloat(this.batteryPercent);
        dest.writeBooleanArray(this.flags);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Reads fields in writeToParcel's order, overwriting the defaults the Parcel constructor
        // set.
        super.readFromParcel(in);
        this.name = in.readString();
        this.processId = in.readInt();
        this.rank = in.readInt();
        this.appName = in.readString();
        this.title = in.readString();
        this.cpuText = in.readString();
        this.memoryText = in.readString();
        this.batteryText = in.readString();
        this.cpuPercent = in.readFloat();
        this.memoryBytes = in.readFloat();
        this.batteryPercent = in.readFloat();
        in.readBooleanArray(this.flags);
    }
}
