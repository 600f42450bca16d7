/*
 * Carries what a navigation target needs: a title, a type, optional data and a few extra fields.
 * Parcelling keeps only title, type, kind and, for kind 0, String data, so index, subTitle, road,
 * extras and shift are lost in a parcel round trip. equals looks at type alone.
 */
package com.quavatro.core.nav;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.infrastructure.util.StringUtil;

import java.io.Serializable;

/**
 * View 参数
 * 
 * 
 */
public class ViewParam implements Parcelable, Serializable {

    /**
     * Single shared instance, so a change to its public fields is seen by every caller that uses
     * it.
     */
    public static ViewParam defaultParam = new ViewParam();

    public String title;// view标题

    public int index;

    public String type = "";// viewType

    public String subTitle = "";// 副标题

    public String road = "";

    /**
     * Selects how data is parcelled; only 0 is handled, as a String.
     */
    public int kind = 0;

    public Object data;// 参数

    public Bundle extras;

    public boolean shift;

    public ViewParam() {
    }

    public ViewParam(String title) {
        this.title = title;
    }

    public final ViewParam withData(Object t) {
        this.data = t;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o instanceof ViewParam) {
            ViewParam v = (ViewParam) o;
            // Distinct params are equal only when both types are non-empty and match; params whose
            // type StringUtil.isEmpty reports empty equal only themselves.
            if (!StringUtil.isEmpty(type) && !StringUtil.isEmpty(v.type) && type.equals(v.type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ViewParam> CREATOR = new Parcelable.Creator<ViewParam>() {
        public ViewParam createFromParcel(Parcel source) {
            ViewParam param = new ViewParam();
            param.title = source.readString();
            param.type = source.readString();
            param.kind = source.readInt();
            // Reads must follow writeToParcel's order; for any kind but 0, data stays null.
            switch (param.kind) {
                case 0:
                    param.data = source.readString();
                    break;
            }
            return param;
        }

        public ViewParam[] newArray(int size) {
            return null;
        }

    };

    @Override
    public void writeToParcel(Parcel source, int arg1) {
        source.writeString(title);
        source.writeString(type);
        source.writeInt(kind);
        if (kind == 0) {
            // Non-String data is written as null, so the reader, which reads a String for kind 0,
            // stays in step.
            source.writeString(data instanceof String ? data.toString() : null);
        }
    }

    @Override
    public String toString() {
        return "ViewParam [title=" + title + " road=" + road + ", type=" + type + ", data=" + data + ", shift=" + shift + "]";
    }

}
