package com.jaltavio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer option of a question: its text and whether it is the correct one.
 */
public class Answer implements Parcelable {
	private String answer;
	private Boolean isCorrect;

	Answer(String answer, Boolean isCorrect) {
		this.answer = answer;
		this.isCorrect = isCorrect;
	}

	private Answer(Parcel in) {
		answer = in.readString();
		isCorrect = in.readInt() == 1;
	}

	String getAnswer() {
		return answer;
	}

	Boolean getIsCorrect() {
		return isCorrect;
	}

	// Parcelable boilerplate code
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(answer);
		out.writeInt(isCorrect ? 1 : 0);
	}

	public static final Creator<Answer> CREATOR = new Creator<Answer>() {
		public Answer createFromParcel(Parcel in) {
			return new Answer(in);
		}

		public Answer[] newArray(int size) {
			return new Answer[size];
		}
	};
}
