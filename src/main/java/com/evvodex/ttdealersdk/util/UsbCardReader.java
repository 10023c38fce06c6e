/*
 * Drives a USB smart card reader to read a MyKad into an IdDocument. findAndRequestUsbDevice must
 * run first: it creates the Reader, picks the device matching both IDs and asks for permission.
 * The broadcast receiver then opens the reader once permission is granted and listens for card
 * insertion. Insertion runs waitForCard, which powers the card in the background and then starts
 * readCard. readCard reads every field off the UI thread through readAllFields, and mapCardData
 * then builds the IdDocument and hands it to a callback once.
 */
package com.evvodex.ttdealersdk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.acs.smartcard.Reader;
import com.evvodex.ttdealersdk.activity.PermissionActivity;
import com.evvodex.ttdealersdk.base.BaseActivity;
import com.evvodex.ttdealersdk.reader.CardReaderCallback;
import com.evvodex.ttdealersdk.reader.mykad.MyKadApdu;
import com.evvodex.ttdealersdk.reader.mykad.MyKadInfo;
import com.evvodex.ttdealersdk.scan.DocumentType;
import com.evvodex.ttdealersdk.scan.model.IdDocument;
import com.evvodex.ttdealersdk.task.SessionManager;

import java.util.Collection;

public class UsbCardReader extends BaseActivity {
	/**
	 * Created in findAndRequestUsbDevice, so the permission branch of the receiver and every read
	 * need that call to have run first.
	 */
	Reader cardReader;
	/**
	 * Only a device matching both this product ID and the vendor ID below is taken as the reader.
	 */
	private final int productId = 0x90CC;
	private final int vendorId = 0x072F;
	private PendingIntent permissionIntent;
	UsbDevice usbDevice;
	private UsbManager usbManager;
	/**
	 * Action of the broadcast sent through permissionIntent; the receiver opens the reader when it
	 * arrives with permission granted.
	 */
	public final String usbPermissionAction = "com.evvodex.tunedealer.USB_PERMISSION";
	/**
	 * Scratch buffer for responses that are not kept, shared by readAllFields and readField.
	 */
	private byte[] dataBuffer = new byte[1024];

	/**
	 * Consumed by mapCardData, which clears it after one result, so each read needs setCallback
	 * again. pendingCallback is used only when this is null.
	 */
	private CardReaderCallback<IdDocument> callback;
	private CardReaderCallback<IdDocument> pendingCallback;

	private Activity hostActivity;
	MyKadApdu apdu;
	MyKadInfo cardInfo;

	private IdDocument mappedCardData;

	/**
	 * When true, finding the reader also dismisses PermissionActivity.readerDialog.
	 */
	public static boolean dialogShowing = false;

	public UsbCardReader(Activity activity) {

		apdu = new MyKadApdu();
		cardInfo = new MyKadInfo();
		hostActivity = activity;
	}
	/**
	 *
	 * @return true if reader is connected, false if reader cannot be found.
	 */
	final boolean findAndRequestUsbDevice() {
		// Each call builds a fresh Reader and replaces cardReader, so it has to come before the
		// permission broadcast opens the reader.
		usbManager = (UsbManager) hostActivity.getSystemService(Context.USB_SERVICE);

		permissionIntent = PendingIntent.getBroadcast(hostActivity, 999, new Intent(usbPermissionAction), 0);
		cardReader = new Reader(usbManager);

		Collection<UsbDevice> usbDevices = usbManager.getDeviceList().values();

		// The first device matching both IDs wins. It is also stored in the session, so a later
		// permission broadcast can open it even if usbDevice is null in the instance that receives
		// it.
		for(UsbDevice device : usbDevices) {
			//find the appropriate card reader
			if (device.getProductId() != productId) continue;
			if (device.getVendorId() != vendorId) continue;

			usbDevice = device;
			SessionManager.getInstance().getSession().setUsbDevice(usbDevice);
			//request permission
			usbManager.requestPermission(usbDevice, permissionIntent);
			if (dialogShowing) {
				PermissionActivity.readerDialog.dismiss();
			}
			return true;
		}

		return false;
	}

	public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A USB state broadcast counts only when its connected extra is true. Then, as on
			// attach, the device list is rescanned and the result is published to
			// PermissionActivity.cardReaderEnabled.
			if (action.equalsIgnoreCase("android.hardware.usb.action.USB_STATE")
					&& (intent.getExtras().getBoolean("connected"))) {
				PermissionActivity.cardReaderEnabled = findAndRequestUsbDevice();
			}
			else if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
				PermissionActivity.cardReaderEnabled = findAndRequestUsbDevice();
			} else if (action.equals(usbPermissionAction)) {
				synchronized (this) {
					// Permission is read from EXTRA_PERMISSION_GRANTED, which defaults to false,
					// and nothing is opened without a device extra.
					UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {

							try {
								// Falls back to the device saved in the session when this instance
								// never found one itself.
								if (usbDevice == null) {
									cardReader.open(SessionManager.getInstance().getSession().getUsbDevice());
								} else
									cardReader.open(usbDevice);

								//register status changed callback
								cardReader.setOnStateChangeListener(new Reader.OnStateChangeListener() {

									@Override
									public void onStateChange(int slotNum, int prevState, int currState) {
										// 2: card inserted, 1: card removed
										if (currState == 2) {
											// Each insertion starts a new power-then-read cycle.
											waitForCard();
										} else if (currState == 1) {
											Log.e("Debug", "Smart card removed");
										}
									}
								});
							} catch (Exception e) {
								// Open failures are only logged, and cardReaderEnabled keeps the
								// value the scan set.
								Log.e("error1", e.getLocalizedMessage());

								e.printStackTrace();
							}

						}
					} else {
						Toast.makeText(context, "USB Permission Denied", Toast.LENGTH_SHORT).show();
					}
				}
			} else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){
				Toast.makeText(context, "USB Detached", Toast.LENGTH_SHORT).show();
				PermissionActivity.cardReaderEnabled = false;
			}
		}
	};

	/**
	 * Builds a fresh IdDocument of type MYKAD from cardInfo and hands it to one callback. Fields
	 * that fail their checks stay unset rather than stopping the mapping.
	 */
	private void mapCardData() {

		mappedCardData = new IdDocument();
		mappedCardData.setDocumentType(DocumentType.MYKAD);

		if (cardInfo != null) {


			String idNumber;
			// IDs that are null, empty or shorter than 12 characters are only logged, so the ID,
			// gender and birth date stay unset. Gender and date of birth come from the trimmed ID,
			// not from the card's own gender and birth date fields.
			if (cardInfo.getIdNumber() == null || cardInfo.getIdNumber().equalsIgnoreCase("") || cardInfo.getIdNumber().length() < 12) {
				idNumber = cardInfo.getIdNumber();
				Log.d("CARD READER", "mapData IDNumber Error: " + idNumber);
			} else {
				idNumber = cardInfo.getIdNumber().trim();
				mappedCardData.setIdNumber(idNumber);
				String gender = CommonUtils.getGenderFromId(mappedCardData.getIdNumber());
				mappedCardData.setGender(gender);
				String dob = CommonUtils.getBirthDateFromId(mappedCardData.getIdNumber());
				mappedCardData.setDateOfBirth(dob);
			}

			String originalName;
			if (cardInfo.getOriginalName() == null || cardInfo.getOriginalName().equalsIgnoreCase("")) {
				originalName = cardInfo.getOriginalName();
				Log.d("CARD READER", "mapData OriginalName Error: " + originalName);
			} else {
				originalName = cardInfo.getOriginalName().trim();
				mappedCardData.setFullName(originalName);
			}

			// The address is set only when all three lines are present, and is an empty string
			// otherwise. Example: "A ", " B", "C" gives "A, B, C".
			String formattedAddress = "";
			if (cardInfo.getAddress1() != null && cardInfo.getAddress2() != null && cardInfo.getAddress3() != null) {
				String address1 = cardInfo.getAddress1().trim() ;
				String address2 = cardInfo.getAddress2().trim();
				String address3 = cardInfo.getAddress3().trim();
				formattedAddress = String.format("%s, %s, %s", address1, address2, address3);
			}

			mappedCardData.setAddress(formattedAddress);

			// Postcode and nationality are copied even when null; only nationality is trimmed.
			mappedCardData.setPostcode(cardInfo.getPostcode());

			String nationality = "";
			if (cardInfo.getNationality() != null)
				nationality = cardInfo.getNationality().trim();
			else
				nationality = cardInfo.getNationality();
			mappedCardData.setNationality(nationality);


			// The direct callback takes priority. Whichever one is used is cleared, so a second
			// read with no new callback delivers nothing.
			if (callback != null) {
				callback.onResult(mappedCardData);
				callback = null;
			} else {

				if (pendingCallback != null) {
					pendingCallback.onResult(mappedCardData);
					pendingCallback = null;
				}

			}
		}
		else{
			Log.d("CARD READER", "mapData Error");
		}

	}

	/**
	 * Must be set before the card is read, since mapCardData clears it after delivering one
	 * result.
	 */
	public void setCallback(CardReaderCallback<IdDocument> callback) {
		this.callback = callback;

	}


	/**
	 * Runs the three commands for one field on slot 0 and returns the whole read response array of
	 * blockSize bytes, unparsed. The length response is discarded, and the select response lands
	 * in dataBuffer. If any transmit throws, all three run once more with new arrays, and a second
	 * failure returns null.
	 */
	byte[] readField(int blockSize, byte[] lengthCommand, byte[] selectCommand, byte[] readCommand) {

		byte[] fieldData = null;

		try {
			byte[] lengthResponse = new byte[1024];
			byte[] response = new byte[blockSize];


			cardReader.transmit(0x00, lengthCommand, lengthCommand.length, lengthResponse, lengthResponse.length);
			cardReader.transmit(0x00, selectCommand, selectCommand.length, dataBuffer, dataBuffer.length);
			cardReader.transmit(0x00, readCommand, readCommand.length, response, response.length);

			fieldData = response;
		} catch (Exception e) {

			// retry the exchange once
			try {
				byte[] lengthResponse = new byte[1024];
				byte[] response = new byte[blockSize];


				cardReader.transmit(0x00, lengthCommand, lengthCommand.length, lengthResponse, lengthResponse.length);
				cardReader.transmit(0x00, selectCommand, selectCommand.length, dataBuffer, dataBuffer.length);
				cardReader.transmit(0x00, readCommand, readCommand.length, response, response.length);

				fieldData = response;
			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}

		return fieldData;
	}

	/**
	 * Shows a progress dialog, reads all fields off the UI thread, then maps them on the UI
	 * thread. Read errors are swallowed; mapping then finds no cardInfo and only logs.
	 */
	public void readCard() {
		new AsyncTask<Void, Void, Void>() {

			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				try {

					super.onPreExecute();
					dialog = ProgressDialog.show(hostActivity,"Please wait", "Reading MyKad...", false);
				} catch (Exception e) {

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// The progress dialog is dismissed before mapping, so the callback runs after it
				// is gone.
				dialog.dismiss();
				mapCardData();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					readAllFields();
				} catch (Exception result) {
				}

				return null;
			}
		}.execute();
	}

	void waitForCard() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// Runs readCard on the UI thread once powering has finished, whether or not it
				// worked, since power errors are only printed.
				readCard();

			}

			@Override
			protected Void doInBackground(Void... params) {
				// When the reader was never opened, nothing is powered, yet readCard still runs
				// afterwards.
				if (cardReader.isOpened()) {

					// power the card (action 2) and set the protocol (1), retrying once
					try {
						cardReader.power(0, 2);
						cardReader.setProtocol(0, 1);
					} catch (Exception e) {

						try {
							cardReader.power(0, 2);
							cardReader.setProtocol(0, 1);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				} else {
					Log.e("Debug", "Reader is closed");
				}

				return null;

			}


		}.execute();
	}

	/**
	 * The two application commands run first and share dataBuffer, then the fields are read one by
	 * one. Most block sizes are the setter length plus 2 (name 152 for 150, ID 15 for 13); birth
	 * date (6, 8) and postcode (5, 5) differ. Each read starts from an empty cardInfo. An exception
	 * stops the remaining reads and leaves cardInfo null, so mapCardData hands nothing on.
	 */
	public void readAllFields() {
		cardInfo = new MyKadInfo();
		try {
			cardReader.transmit(0x00, apdu.selectAppCommand, apdu.selectAppCommand.length, dataBuffer, dataBuffer.length);
			cardReader.transmit(0x00, apdu.getResponseCommand, apdu.getResponseCommand.length, dataBuffer, dataBuffer.length);

			byte[] bytes;

			MyKadApdu.OriginalNameApdu nameApdu = apdu.new OriginalNameApdu();
			bytes = readField(152, nameApdu.lengthCommand, nameApdu.selectCommand, nameApdu.readCommand);
			cardInfo.setOriginalName(bytes, 150);

			MyKadApdu.IdNumberApdu idNumberApdu = apdu.new IdNumberApdu();
			bytes = readField(15, idNumberApdu.lengthCommand, idNumberApdu.selectCommand, idNumberApdu.readCommand);
			cardInfo.setIdNumber(bytes, 13);

			MyKadApdu.BirthDateApdu birthDateApdu = apdu.new BirthDateApdu();
			bytes = readField(6, birthDateApdu.lengthCommand, birthDateApdu.selectCommand, birthDateApdu.readCommand);
			cardInfo.setBirthDate(bytes, 8);

			MyKadApdu.GenderApdu genderApdu = apdu.new GenderApdu();
			bytes = readField(3, genderApdu.lengthCommand, genderApdu.selectCommand, genderApdu.readCommand);
			cardInfo.setGender(bytes, 1);

			MyKadApdu.Address1Apdu address1Apdu = apdu.new Address1Apdu();
			bytes = readField(32, address1Apdu.lengthCommand, address1Apdu.selectCommand, address1Apdu.readCommand);
			cardInfo.setAddress1(bytes, 30);

			MyKadApdu.Address2Apdu address2Apdu = apdu.new Address2Apdu();
			bytes = readField(32, address2Apdu.lengthCommand, address2Apdu.selectCommand, address2Apdu.readCommand);
			cardInfo.setAddress2(bytes, 30);

			MyKadApdu.Address3Apdu address3Apdu = apdu.new Address3Apdu();
			bytes = readField(32, address3Apdu.lengthCommand, address3Apdu.selectCommand, address3Apdu.readCommand);
			cardInfo.setAddress3(bytes, 30);

			MyKadApdu.PostcodeApdu postcodeApdu = apdu.new PostcodeApdu();
			bytes = readField(5, postcodeApdu.lengthCommand, postcodeApdu.selectCommand, postcodeApdu.readCommand);
			cardInfo.setPostcode(bytes, 5);

			MyKadApdu.CityApdu cityApdu = apdu.new CityApdu();
			bytes = readField(27, cityApdu.lengthCommand, cityApdu.selectCommand, cityApdu.readCommand);
			cardInfo.setCity(bytes, 25);

			MyKadApdu.StateApdu stateApdu = apdu.new StateApdu();
			bytes = readField(32, stateApdu.lengthCommand, stateApdu.selectCommand, stateApdu.readCommand);
			cardInfo.setState(bytes, 30);

			// City and state are read into cardInfo here, but mapCardData does not copy them into
			// the IdDocument.
			Log.d("CARD READER", "readData: " + cardInfo);

		} catch (Exception error) {
			error.printStackTrace();
			cardInfo = null;
		}
	}

}
