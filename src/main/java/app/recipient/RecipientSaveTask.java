package app.recipient;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import java.net.HttpURLConnection;
import java.security.InvalidParameterException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipientSaveTask extends AsyncTask<String, Void, Boolean> {

    private static Logger logger = LoggerFactory.getLogger(RecipientSaveTask.class);

	public enum SaveType {
		RECIPIENT_SAVE_UNDEF, RECIPIENT_SAVE_UPDATE, RECIPIENT_SAVE_NEW
	}

	/**
	 * Nickname of the recipient resulting from the operation
	 */
	private String nickname;

	/**
	 * Number of the recipient resulting from the operation
	 */
	private String number;

	/**
	 * Reference to the progress dialog to display
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Reference to the listener to send feedbaks information to
	 */
	private SaveListener listener = null;

	/**
	 * The type of svae operation to process
	 */
	private SaveType saveType = SaveType.RECIPIENT_SAVE_UNDEF;

	private boolean otpRequired = false;

	private int otpLength = 0;

	private boolean alreadyExists = false;

	private boolean nicknameRequired = false;

	/**
	 * Reason of the failure of the add operation
	 */
	private String errorMessage = null;

	/**
	 * Recipient scheduled for renaming.
	 */
	private RecipientManager.Recipient recipient = null;

	/**
	 * Scheduled for saving - Nickname of the recipient.
	 */
	private String newNickname = null;

	/**
	 * Scheduled for adding - Number of the new recipient
	 */
	private String newNumber = null;

	/**
	 * Scheduled for adding - Country code of the recipient
	 */
	private String country = null;

	/**
	 * A modification thread modify recipient data in the background by making server requests.
	 * 
	 * @param loadingDialog The progress dialog to display during the operation.
	 * @param type Type of save operation
	 * @param listener To send feedback information to the user interface.
	 */
	public RecipientSaveTask(ProgressDialog loadingDialog, SaveType type, SaveListener listener) {
		// UNDEF is rejected here, so saveType is always NEW or UPDATE afterwards.
		if(type == SaveType.RECIPIENT_SAVE_UNDEF){
			throw new InvalidParameterException("Save type field has the invalid UNDEF value");
		}
		saveType = type;
		progressDialog = loadingDialog;
		// The dialog must not be null; it is configured before the null checks in the other
		// callbacks.
		progressDialog.setIndeterminate(true);
		switch (saveType) {
		case RECIPIENT_SAVE_NEW:
			progressDialog.setMessage(LocaleManager.getInstance().localize("setting_recipient_add_message"));
			break;

		default:
			progressDialog.setMessage(LocaleManager.getInstance().localize("setting_recipient_save_message"));
			break;

		}

		this.listener = listener;
	}

	/**
	 * Construct an error message dialog text, when the save operation has
	 * failed.
	 * 
	 * @return The message to display
	 */
	public String buildErrorMessage() {
		String message = getErrorMessage();

		// Server text is wrapped in a localized template only for known cases; otherwise the raw
		// message, possibly null, is returned.
		if (saveType == SaveType.RECIPIENT_SAVE_NEW) {
			if (isAlreadyExists()) {
				message = String
						.format(LocaleManager.getInstance()
								.localize(
										"setting_recipient_add_failed_exists_message"),
								message, getDisplayName(),
								getFormattedNumber());
			}
		} else if (saveType == SaveType.RECIPIENT_SAVE_UPDATE) {
			if (isNicknameRequired()) {
				message = String
						.format(LocaleManager.getInstance()
								.localize(
										"setting_recipient_save_failed_unknown_message"),
								message, getDisplayName(),
								getFormattedNumber());
			} else if (recipient != null) {
				message = String.format(LocaleManager.getInstance().localize(
						"setting_recipient_save_failed_message"), message,
						getDisplayName(), getFormattedNumber());
			}
		}
		return message;
	}

	@Override
	protected Boolean doInBackground(String... params) {

		String otp = null;
		Response httpResponse = null;
		// An OTP passed as the first argument is sent only with an add request.
		if (params.length > 0) {
			otp = params[0];
		}

		/* Build the request */
		ApiRequest request = null;
		if (saveType == SaveType.RECIPIENT_SAVE_NEW) {
			JSONObject data = new JSONObject();
			try {
				data.put("number", AppUtils.normalizeNumber(newNumber));
				data.put("nickname", newNickname);
				data.put("country", country);
				if (otp != null) {
					data.put("otp", otp);
				}

			} catch (JSONException e) {
				logger.error("Failed to construct request data: ", e);
				data = null;
			}

			if (data != null) {
				request = new ApiRequest();
				request.setAction("add");
				request.setData(data);
			}
		} else if (saveType == SaveType.RECIPIENT_SAVE_UPDATE && recipient != null) {
			JSONArray data = new JSONArray();
			try {
				JSONObject recipientJSON = new JSONObject();
				recipientJSON.put("number", recipient.getPhoneNumber());
				recipientJSON.put("newnickname", newNickname);
				data.put(recipientJSON);
				
			} catch (JSONException e) {
				logger.error("Failed to construct request data: ", e);
				data = null;
			}

			if (data != null) {
				request = new ApiRequest();

				request.setAction("rename");

				request.setData(data);
			}
		} else {
			logger.error("Recipient operation not defined");
		}

		boolean result = false;
		if (request != null) {

			request.setUrl("/spad/spadclientmanagerecipients.php");

			// Execute the request
			httpResponse = RequestTask.performRequest(request);
			if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
				try {
					JSONObject response = new JSONObject(httpResponse.getContentAsString());

					if (response.has("result")) {

						String resultMessage = response.getString("result");
						// Next, get the server message if any
						if (response.has("message")) {
							// The server message is kept whatever the result and later feeds
							// buildErrorMessage().
							errorMessage = response.getString("message");
						}

						// Then report errors if any
						JSONObject jsonObject = null;
						if (response.has("data")) {
							jsonObject = response.getJSONObject("data");
						}

						// If retrieved data as return information, consumes
						// them right away
						if (jsonObject != null) {
							// When data is present it must hold both nickname and number,
							// otherwise the JSONException makes the task fail even on OK.
							nickname = jsonObject.getString("nickname");
							number = jsonObject.getString("number");
						}

						/* First, customer code for errors */
						if ("KO".equalsIgnoreCase(resultMessage)) {
							// See what went wrong
							if (jsonObject != null) {

								if (saveType == SaveType.RECIPIENT_SAVE_NEW) {
									if (jsonObject.has("exists")) {
										// Current user already have this
										// recipient in his recipients list
										if (jsonObject.getInt("exists") > 0) {
											logger.info("User tried to add a recipient that is already in his recipients list");
											alreadyExists = true;
										}
									}
								} else if (saveType == SaveType.RECIPIENT_SAVE_UPDATE) {
									if (jsonObject.has("failures")) {
										// See which ID failed
										JSONArray failures = jsonObject.getJSONArray("failures");
										if (failures.length() > 0) {
											// Only the first failure is used; the rest are only
											// logged.
											if (failures.length() > 1) {
												logger.info("Multiple failure on recipient" +
														" modification is not supported" +
														" (received {} modifications)",
													failures.length());
											}
											JSONObject failure = failures
													.getJSONObject(0);

											if (failure.has("number")) {
												// Retrieve for later
												number = failure
														.getString("number");

												if (failure
														.has("nickname")) {
													nickname = failure
															.getString("nickname");
												} else {
													// A failure naming a number but no nickname marks
													// the rename as needing a nickname, which selects
													// the unknown-recipient message.
													nicknameRequired = true;
												}
											} else {
												throw new Exception("Invalid server response: invalid elements in failures array");
											}
										}
									}
								}
							} else {
								throw new Exception("Invalid server response: no failure data when expected");
							}
						} else if ("OK".equalsIgnoreCase(resultMessage)) {
							// Everything went fine
							result = true;
							if (saveType == SaveType.RECIPIENT_SAVE_NEW) {
								
								if(jsonObject != null){
									if (jsonObject.has("otpgenerated")
											&& jsonObject.has("otplength")) {
										// otpgenerated above 0 sends onPostExecute to
										// onOtpRequired with otplength instead of success.
										otpRequired = (jsonObject
												.getInt("otpgenerated") > 0) ? true
												: false;
										otpLength = jsonObject
												.getInt("otplength");
									} else {
										otpRequired = false;
										if(jsonObject.has("added")){
											logger.debug("Recipient successfully firmly added");
										}
									}
									logger.debug("OTP has been generated? {}", otpRequired);
								}else{
									throw new Exception("Invalid server response:" +
										" waiting for operation results, none given");
								}
							} else if (saveType == SaveType.RECIPIENT_SAVE_UPDATE) {
								logger.debug("Recipient renamed successfully.");
								// Report the saved values as the operation result
								nickname = newNickname;
								// For updates newNumber is never set by setData(), so number
								// becomes null and display falls back to the recipient's number.
								number = newNumber;
							}
						} else {
							throw new Exception("Invalid server response: operation result is not 'OK' nor 'KO'");
						}
					}

				} catch (JSONException e) {
					logger.error("Failed to read server response: ", e);
					// An exception after result was set true still turns the outcome into a
					// failure.
					result = false;
				} catch (Exception e) {
					logger.error("Invalid content detected in server response: ", e);
					result = false;
				}
			} else if (httpResponse.getStatusCode() < 0) {
				logger.error("Application failed to handle request: {} ({})",
						httpResponse.getStatusCode(), httpResponse
								.getContentAsString());
			} else {
				logger.error("Server failed to handle request: {}",	httpResponse.getStatusCode());
				
				// Only non-negative non-200 codes set a message; negative codes leave errorMessage
				// null.
				errorMessage = 
						LocaleManager.getInstance().localize("server_error") +
						"\n\n\n" + "Code: " +
						String.valueOf(httpResponse.getStatusCode());
			}
		}
		
		return result;
	}

	/**
	 * Retrieve the message of the failed operation
	 * 
	 * @return The message of the error
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return The new entered nickname or null
	 */
	public String getNewNickname() {
		return newNickname;
	}

	/**
	 * Only works if new recipient is created
	 * 
	 * @return The new entered number or null
	 */
	public String getNewNumber() {
		return newNumber;
	}

	/**
	 * Only works if new recipient is created
	 * 
	 * @return The selected country or null
	 */
	public String getCountry() {
		return country;
	}
	
	/**
	 * Retrieve the formatted version of the current phone number that is
	 * involved in this save operation.
	 * 
	 * @return The formatted version of the phone number
	 */
	public String getFormattedNumber() {
		String result = null;

		try {
			/* Format the number */
			Phonenumber.PhoneNumber num = PhoneNumberUtil.getInstance().parse(getNumberForDisplay(), "");

			// A number from another country than the device locale is shown in international
			// format, otherwise in national format.
			if (num.getCountryCode() != PhoneNumberUtil.getInstance()
					.getCountryCodeForRegion(
							Locale.getDefault()
									.getCountry())) {
				result = PhoneNumberUtil.getInstance().format(num,
					PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
			} else {
				result = PhoneNumberUtil.getInstance().format(num,
					PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
			}
		} catch (NumberParseException e) {
			// Number could not be parsed, display it as is
			result = getNumberForDisplay();
		}
		
		return result;
	}

	/**
	 * Retrieve the recipient name for this save operation
	 * 
	 * @return The name on the recipient.
	 */
	public String getDisplayName() {
		String name = nickname;
		if (name == null) {
			if (recipient != null) {
				name = recipient.getName();
			} else {
				name = "";
			}
		}
		return name;
	}

	/**
	 * Retrieve the number of the recipient on which this operation will happen
	 * 
	 * @return The resolved phone number of the recipient, or an empty string if
	 *   there is no valid phone number.
	 */
	public String getNumberForDisplay() {
		String phoneNumber = "";
		if (number != null) {
			// The server number is stored without a leading plus, so one is added; "33612" gives
			// "+33612".
			phoneNumber = "+" + number;
		} else if (recipient != null) {
			phoneNumber = recipient.getInternationalNumber();
		}
		return phoneNumber;
	}

	/**
	 * At the end of the operation, finds whether the recipient already exists
	 * in the recipients list or not
	 * 
	 * @return true if the recipient already exists, false otherwise
	 */
	public boolean isAlreadyExists() {
		return alreadyExists;
	}

	/**
	 * At the end of the operation, finds whether the nickname of the recipient
	 * is required or not
	 * 
	 * @return true if the nickname is required, false otherwise
	 */
	public boolean isNicknameRequired() {
		return nicknameRequired;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// listener must be non-null; a failed save never reaches the OTP check.
		if (result == false) {
			listener.onSaveFailed();
		} else {
			if (otpRequired) {
				listener.onOtpRequired(otpLength);
			} else {
				listener.onSaveSucceeded();
			}
		}
	}

	public void setData(String nickname, String number, String country) {
		// Number and country are kept only for new recipients; updates take the number from the
		// recipient.
		if (saveType == SaveType.RECIPIENT_SAVE_NEW) {
			newNumber = number;
			this.country = country;
		}
		newNickname = nickname;

		logger.debug("Will save data: {} - {} - {}", nickname, newNumber, this.country);
	}

	public void setRecipient(RecipientManager.Recipient recipient) {
		this.recipient = recipient;
		logger.debug("Will rename recipient: {}", recipient);
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	public interface SaveListener {
		/**
		 * Called when the operation was successfully completed
		 */
		public void onSaveSucceeded();

		/**
		 * Called when the operation has failed
		 */
		public void onSaveFailed();

		/**
		 * Called when an OTP has been requested by server
		 * 
		 * @param otpLength the length of the OTP
		 */
		public void onOtpRequired(int otpLength);
	}

}
