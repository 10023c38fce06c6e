/*
 * Shows feedback to the user in three forms: non-cancelable alert dialogs with one OK button, a
 * long toast for upload refusals, and red-backed snackbars whose anchor view bounces in from the
 * right. Several dialogs take a finishOnOk flag. When it is false, OK ends the activity with
 * result code 2. When it is true, OK only closes the dialog.
 */
package com.evvodex.ttdealersdk.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.scan.DocumentType;
import com.evvodex.ttdealersdk.task.SessionManager;

public class UiMessages {

	/**
	 * Compares the document type stored in the current session with the expected one. On a
	 * mismatch it shows a dialog naming the session's type and returns true. When they match it
	 * returns false, and two nulls also count as a match.
	 */
	public static boolean checkDocumentType(final Activity activity, final boolean finishOnOk,
			DocumentType documentType) {
		DocumentType dtResult = SessionManager.getInstance().getSession().getDocumentType();
		if (dtResult != documentType) {
			String message = String.format(activity.getString(R.string.invalid_document), dtResult);

			new AlertDialog.Builder(activity).setTitle("Opps...").setMessage(message)
					.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (!finishOnOk) {
								// Sends the message back, localized, under errorDescription with
								// no msisdn, and finishes with result code 2.
								ActivityResultHelper.returnMsisdnResult(activity, 2, null, message);
								activity.finish();
							}
						}
					}).show();

			return true;
		}

		return false;
	}

	/**
	 * OK always finishes the activity without setting a result.
	 */
	public static void showCannotReadPhotoDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Opps...").setMessage(activity.getString(R.string.cannot_read_photo))
				.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.finish();
					}
				}).show();
	}

	/**
	 * msg is only the error text sent back with result code 2; the dialog itself shows the fixed
	 * fake-document string.
	 */
	public static void showFakeDocumentDialog(final Activity activity, final boolean finishOnOk, final String msg) {
		new AlertDialog.Builder(activity).setTitle("Opps...").setMessage(activity.getString(R.string.fake_document))
				.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!finishOnOk) {
							ActivityResultHelper.returnMsisdnResult(activity, 2, null, msg);
							activity.finish();
						}
					}
				}).show();
	}

	public static void showUnreachableDocumentDialog(final Activity activity, final boolean finishOnOk) {
		new AlertDialog.Builder(activity).setTitle("Opps...").setMessage(activity.getString(R.string.ok_doc_unreacheable))
				.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!finishOnOk) {
							// Code 2 goes back with no data intent, so the caller gets no
							// errorDescription, unlike the dialogs above.
							activity.setResult(2);
							activity.finish();
						}
					}
				}).show();
	}

	/**
	 * Tells the user why the server refused an upload, or that it failed when no reason came.
	 */
	public static void showRefusal(Activity activity, String message) {
		Toast.makeText(activity, CommonUtils.isNotEmpty(message) ? message : activity.getString(R.string.toast_unknown_error), Toast.LENGTH_LONG).show();
	}

	public static void showErrorSnackbar(Activity activity, View snackView, String errorMsg) {
		// Starts the anchor 75 px to the right and bounces it back to 0 over 500 ms, after a 200
		// ms delay.
		snackView.setTranslationX(75);
		snackView.animate()
				.translationX(0)
				.setInterpolator(new BounceInterpolator())
				.setDuration(500).setStartDelay(200)
				.start();
		Snackbar snackbar = Snackbar.make(snackView, errorMsg, Snackbar.LENGTH_LONG);
		View layout = snackbar.getView();
		// Only the snackbar's background is recolored; the text keeps its default color.
		layout.setBackgroundColor(activity.getResources().getColor(R.color.SnackErrorBackground));

		snackbar.show();
	}

	public static void showEmptyFieldSnackbar(Activity activity, View snackView) {
		snackView.setTranslationX(75);
		snackView.animate()
				.translationX(0)
				.setInterpolator(new BounceInterpolator())
				.setDuration(500).setStartDelay(200)
				.start();
		Snackbar snackbar = Snackbar.make(snackView, R.string.snackbar_empty_field, Snackbar.LENGTH_LONG);
		View layout = snackbar.getView();
		layout.setBackgroundColor(activity.getResources().getColor(R.color.SnackErrorBackground));

		snackbar.show();
	}

	/**
	 * Same as showEmptyFieldSnackbar except that the bounce waits 300 ms; the snackbar shows for
	 * the same LENGTH_LONG.
	 */
	public static void showEmptyFieldSnackbarLong(Activity activity, View snackView) {
		snackView.setTranslationX(75);
		snackView.animate()
				.translationX(0)
				.setInterpolator(new BounceInterpolator())
				.setDuration(500).setStartDelay(300)
				.start();
		Snackbar snackbar = Snackbar.make(snackView, R.string.snackbar_empty_field, Snackbar.LENGTH_LONG);
		View layout = snackbar.getView();
		layout.setBackgroundColor(activity.getResources().getColor(R.color.SnackErrorBackground));

		snackbar.show();
	}
}
