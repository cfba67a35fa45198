package com.ralmerex.home;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a picture picker: its path (a URL or a local file) and whether it is selected.
 * Parcelable, so the picker and its preview can hand the list to each other.
 */
public class CustomGallery implements Parcelable {

	private String path;
	private boolean selected;

	public CustomGallery() {
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeInt(selected ? 1 : 0);
	}

	public static final Creator<CustomGallery> CREATOR = new Creator<CustomGallery>() {

		@Override
		public CustomGallery createFromParcel(Parcel source) {
			CustomGallery gallery = new CustomGallery();
			gallery.setPath(source.readString());
			gallery.setSelected(source.readInt() == 1);
			return gallery;
		}

		@Override
		public CustomGallery[] newArray(int size) {
			return new CustomGallery[size];
		}
	};
}
