/*
 * Returns true only when the EditText holds at least textLength characters; empty text fails even
 * when textLength is zero.
 */
package com.beldatix.astrosolutions.utility;

import android.content.Context;
import android.widget.EditText;

public class Validator {

	public static boolean isEditTextValidate(EditText et, Context context,
											 final int textLength) {


		if (et.getText().length() == 0) {

			return false;

		}


		if (et.getText().length() >= textLength) {

			return true;
		} else {

			return false;
		}

	}

}
