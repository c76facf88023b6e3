/*
 * Turns a byte count into a rounded string with a localized KB, MB or GB unit. The constructor
 * loads the unit strings from the app context, then runs format once and stores the text that
 * getFormatted returns; the value and unit fields hold the last scaled result.
 */
package com.telrodor.gamebooster.database;

import android.content.Context;

import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.R;

import java.math.BigDecimal;

public class SizeFormatter
{
    Context context = null;
    String unitMb = "";
    String unitGb = "";
    String unitKb = "";
    private float value = 0;
    private String unit = "";
    private String formatted = "";
    private String requestedUnit = "";
    private int decimals = 3;
    private int base = 1024;

    /**
     * requestedUnit is whatever loadUnits set, or empty without a context. The value is in bytes;
     * unitKb, unitMb and unitGb hold the unit1..3 strings KB, MB and GB. From 1024 bytes on it
     * reads in KB, MB or GB, and below that it also reads in KB.
     */
    public SizeFormatter(float value, int decimals, int base)
    {
        loadUnits();
        format(value, requestedUnit, decimals, base);
    }

    public void loadUnits()
    {
        context = TelrodorApp.getContext();
        if(context != null)
        {
            unitMb = context.getResources().getString(R.string.textView_android_cleaner_unit2);
            unitGb = context.getResources().getString(R.string.textView_android_cleaner_unit3);
            unitKb =  context.getResources().getString(R.string.textView_android_cleaner_unit1);
            unit = unitKb;
            // Because requestedUnit becomes the GB string, format may scale as far as GB; without
            // a context every unit stays empty.
            requestedUnit = unitGb;
        }
    }

    public String getFormatted()
    {
        return formatted;
    }

    private String format(float value, String requestedUnit, int decimals, int base)
    {
        this.value = value;
        this.requestedUnit = requestedUnit;
        this.unit = requestedUnit;
        if(decimals >= 0)
            this.decimals = decimals;
        // With base 1024, 3221225472 bytes divide to 3145728, then 3072, then 3, giving GB;
        // 5242880 bytes stop at 5 and give MB.
        if(this.value >= base)
        {
            this.value /= base;
            if(this.value >= base && (this.unit.equals(unitMb) || this.unit.equals(unitGb)))
            {
                this.value /= base;

                if(this.value >= base && this.unit.equals(unitGb))
                {
                    this.value /= base;
                }
                else
                    this.unit = unitMb;
            }
            else
            {
                this.unit = unitKb;
            }
        }
        else
        {
            this.unit = unitKb;
        }
        // Zero and negative values skip rounding; a negative decimals argument keeps the default
        // of 3.
        if(this.value > 0)
            this.value = round(this.value, this.decimals);
        // String.format uses the default locale, so the decimal separator follows the device
        // setting.
        this.formatted = String.format("%." + this.decimals + "f %s", this.value, this.unit);
        return this.formatted;
    }

    private float round(float numberToRound, int decimalPlaces)
    {
        // Going through the float's decimal string avoids binary artifacts, so 2.675f rounds
        // half-up to 2.68.
        BigDecimal bigDecimal = new BigDecimal(Float.toString(numberToRound));
        bigDecimal = bigDecimal.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }
}
