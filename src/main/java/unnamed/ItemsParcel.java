/*
 * Parcelable that holds a string list and a typed list of androidx.fragment.app.b items.
 * writeToParcel writes the strings first and then the typed list, and the Parcel constructor reads
 * them back in the same order. The two must stay in step or the fields come back wrong. CREATOR
 * lets the platform rebuild instances from a Parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ItemsParcel implements Parcelable
{

    public static final Creator<ItemsParcel> CREATOR = new Creator<ItemsParcel>()
    {
        @Override
        public ItemsParcel createFromParcel(Parcel in)
        {
            return new ItemsParcel(in);
        }

        @Override
        public ItemsParcel[] newArray(int size)
        {
            return new ItemsParcel[size];
        }
    };

    public final List stringList;

    public final List typedList;

    public ItemsParcel(Parcel in)
    {
        this.stringList = in.createStringArrayList();
        this.typedList = in.createTypedArrayList(androidx.fragment.app.b.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeStringList(this.stringList);
        dest.writeTypedList(this.typedList);
    }
}
