/*
 * Carries one text object's settings through an Intent as a Parcelable. writeToParcel and the
 * private Parcel constructor must handle the fields in the same order: the string first, then the
 * four ints.
 */
package pritanor;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text, colours, border width and font index of a text object; travels between the editor and
 * CreateTextActivity.
 */
public class TextParams implements Parcelable {
	/**
	 * A new text starts empty and red, with a white border of width 0 and font index 0.
	 */
	public String text = "";
	public int textColor = Color.RED;
	public int borderColor = Color.WHITE;
	public int borderWidth = 0;
	public int font = 0;

	public TextParams() {
	}

	private TextParams(Parcel in) {
		// The fields are read in exactly the order writeToParcel writes them, so a new field must
		// be added at the same place in both.
		text = in.readString();
		textColor = in.readInt();
		borderColor = in.readInt();
		borderWidth = in.readInt();
		font = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeInt(textColor);
		dest.writeInt(borderColor);
		dest.writeInt(borderWidth);
		dest.writeInt(font);
	}

	public static final Parcelable.Creator<TextParams> CREATOR = new Parcelable.Creator<TextParams>() {
		public TextParams createFromParcel(Parcel in) {
			return new TextParams(in);
		}

		public TextParams[] newArray(int size) {
			return new TextParams[size];
		}
	};
}
