package app.recipient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipientDeleteTask extends AsyncTask<Void, Integer, int[]> {

    /**
     * Output is the indices that remain undeleted; an empty array means every selected recipient
     * was removed.
     */
    private static Logger logger = LoggerFactory.getLogger(RecipientDeleteTask.class);

	/**
	 * Reference to the progress dialog to display 
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * The list of indices for the recipients to delete
	 */
	private int[] indices = null;
	
	/**
	 * To send feedback information to the user interface
	 */
	private Listener listener = null;

	/**
	 * The dialog must not be null; it is configured here before the null checks in onPreExecute
	 * and onPostExecute.
	 */
	public RecipientDeleteTask(ProgressDialog loadingDialog, Listener listener) {
		progressDialog = loadingDialog;
		progressDialog.setMessage(LocaleManager.getInstance().localize("setting_recipient_deletion_message"));
		progressDialog.setIndeterminate(true);
		
		this.listener = listener;
	}
	
	/**
	 * Process the deletion of the recipients.
	 * 
	 * @return The array of indices that have not been deleted for any reason.
	 *   By definition, if this array is empty, then all the recipients have
	 *   been deleted.
	 */
	@Override
	protected int[] doInBackground(Void... params) {
		Response httpResponse = null;
		HashSet<Integer> notDeleted = new HashSet<Integer>();
		HashMap<String, Integer> numbersToModifications = new HashMap<String, Integer>();
		
		/* Build the request */
		ApiRequest request = null;
		JSONArray deleted = new JSONArray();
		try {
			// setIndices() must have been called first, otherwise this loop throws on a null
			// array.
			for(int index : indices){
				RecipientManager.Recipient recipient = RecipientManager.getInstance().getRecipients().get(index);
				if(recipient != null){
					// Maps the phone number back to the selection index so server failures, keyed
					// by number, can be matched. Duplicate numbers keep only the last index.
					numbersToModifications.put(recipient.getPhoneNumber(), index);
					JSONObject data = new JSONObject();
					data.put("number", recipient.getPhoneNumber());
					data.put("nickname", recipient.getName());
					deleted.put(data);
				}else{
					logger.info("Invalid index, no recipient selected (#{})", index);
				}
			}
			
		} catch (JSONException e) {
			logger.error("Failed to construct request data: ", e);
			// A build failure means no request is sent and every selected index is reported as not
			// deleted.
			deleted = null;
		}
		
		if(deleted != null){
			request = new ApiRequest();
			request.setAction("remove");
			request.setData(deleted);
			request.setUrl("/spad/spadclientmanagerecipients.php");
		}
		
		// Unless the server gives a valid answer, no recipient is considered deleted
		int[] notDeletedArray = indices;
		// Defaults to the full selection: any network, HTTP or parse failure reports all as not
		// deleted.
		if (request != null) {
			// Execute the request
			httpResponse = RequestTask.performRequest(request);
			
			if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
				try {
					JSONObject response = new JSONObject(httpResponse.getContentAsString());
					String result = null, message = null;
					if (response.has("result")) {
						result = response.getString("result");
						
						if (response.has("message")) {
							message = response.getString("message");
						}
						
						/* First, customer code for errors */
						if ("KO".equalsIgnoreCase(result)) {
							// See what went wrong
							JSONObject jsonObject = null;
							if (response.has("data")) {
								jsonObject = response.getJSONObject("data");
							} else {
								// Throwing keeps notDeletedArray equal to the whole selection,
								// since the reset below is skipped.
								throw new Exception("Invalid server response: no failure data when expected");
							}
							
							if(jsonObject.has("failures")){
								// Regular failure response
								JSONArray sentenceArray = jsonObject.getJSONArray("failures");
								
								for(int i = 0; i < sentenceArray.length(); i++){
									JSONObject arrayElement  = sentenceArray.getJSONObject(i);
									String number1 = arrayElement.getString("number");
	
									if(numbersToModifications.containsKey(number1)){
										logger.debug("#{} -> {} fail to be removed",
											numbersToModifications.get(number1), number1 );
										notDeleted.add(numbersToModifications.get(number1));
									}else{
										// A failure for a number outside this selection is logged
										// and ignored.
										logger.warn("{} unknown recipient removed", number1);
									}
								}
							}else{
								throw new Exception("Invalid server response: failure data does not contain anything");
							}
							
						}else if("OK".equalsIgnoreCase(result)){
							// Everything went fine 

						}else{
							throw new Exception("Invalid server response: operation result is not 'OK' nor 'KO'");
						}

						// Only the reported failures remain not deleted
						notDeletedArray = null;
					}

				} catch (JSONException e) {
					logger.error("Failed to read server response: ", e);
				} catch (Exception e) {
					logger.error("Invalid content detected in server response: ", e);
				}
			}else if (httpResponse.getStatusCode() < 0) {
				logger.error("Application failed to handle request: {} ({})",
					httpResponse.getStatusCode(), httpResponse.getContentAsString());
			} else {
				logger.error("Server failed to handle request: {}", httpResponse.getStatusCode());
			}
		}
		
		if(notDeletedArray == null){
			// HashSet order is not preserved, so failures come back unsorted and without
			// duplicates.
			notDeletedArray = new int[notDeleted.size()];
			
			int i = 0;
			for(int j : notDeleted){
				notDeletedArray[i] = j;
				i++;
			}
		}
		logger.debug("Deletion operation - Not deleted: {}", Arrays.toString(notDeletedArray));
		
		return notDeletedArray;
	}

	@Override
	protected void onPreExecute() {
		if(progressDialog != null){
			progressDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(int[] failure) {
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		
		if(listener != null){
			listener.onDeletionFinished(indices, failure);
		}
	}
	
	public void setIndices(int[] list){
		// The array is copied so later changes by the caller do not affect the task; a null list
		// throws.
		indices = Arrays.copyOf(list, list.length);
	}
	
	/**
	 * Show the recipient deletion confirmation dialog
	 * @param context
	 */
	public void showConfirmation(Context context){
		String message = null;
		StringBuilder nicknameList = new StringBuilder();

		if(indices == null){
			// Empty selection, should not happen
			listener.onDeletionCancelled();
			return;
		}
		
		for(int i = 0; i < indices.length; i++){
			// Every index must be valid in the recipient list, otherwise this throws.
			nicknameList.append(
				RecipientManager.getInstance().getRecipients().get(indices[i]).getName()
			);
			nicknameList.append("\n");
		}

		if(indices.length > 1){
			message = LocaleManager.getInstance().localize(
				"setting_recipient_deletion_disclaimer_message");
		} else {
			message = LocaleManager.getInstance().localize(
				"setting_recipient_deletion_disclaimer_message_singular");
		}
		// The localized text must contain one %s placeholder for the name list, one name per line.
		message = String.format(message, nicknameList.toString());

		new AlertDialog.Builder(context)
			.setTitle(LocaleManager.getInstance().localize("setting_recipient_deletion_disclaimer_title"))
			.setMessage(message)
			.setNegativeButton(android.R.string.no, cancel)
			.setPositiveButton(android.R.string.yes, confirm)
			.show();
	}
	
	private DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			listener.onDeletionCancelled();
		}
	};
	
	private DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			listener.onDeletionConfirmed();;
		}
	};
	
	/**
	 * Display an information dialog after the deletion operation is finished.
	 * 
	 * @param builder Dialog builder
	 * @param listener The listener of button press (may be null)
	 * @param selection The initial list of recipients to delete
	 * @param failure The list of recipients that failed, empty if all the
	 *   recipients were deleted
	 * @return true if an alert dialog is actually shown, false otherwise. A
	 *   dialog is shown only if the number of failures is positive.
	 */
	public boolean showResultDialog(AlertDialog.Builder builder,
	        DialogInterface.OnClickListener listener, int[] selection, int[] failure) {
	    // Indices are resolved against the current recipient list, so this must run before that
	    // list changes.
	    if (failure.length > 0) {
	        // We have failures, we need to alert the user
	        StringBuilder failedNicknames = new StringBuilder();
	        for (int i = 0; i < failure.length; ++i) {
	            failedNicknames.append(RecipientManager.getInstance()
	                    .getRecipients().get(failure[i]).getName());
	            failedNicknames.append("\n");
	        }
	        String message = (failure.length > 1) ? LocaleManager.getInstance()
	                .localize("setting_recipient_deletion_result_failure")
	                : LocaleManager.getInstance().localize(
	                        "setting_recipient_deletion_result_failure_singular");
	        message = String.format(message, failedNicknames.toString());
	        builder.setTitle(
	                LocaleManager
	                        .getInstance()
	                        .localize("setting_recipient_deletion_title"))
	                .setMessage(message)
	                .setNeutralButton(android.R.string.ok, listener).show();
	        return true;
	    }
	    return false;
	}
	
	public interface Listener {
		
		/**
		 * Called after the confirmation has been given
		 */
		public void onDeletionConfirmed();
		
		/**
		 * Call after the confirmation has been aborted
		 */
		public void onDeletionCancelled();
		
		/**
		 * Called when the operation is over
		 * @param selection The original list of recipients selected for deletion
		 * @param failure An empty list if everything went smoothly, or the
		 *   list of recipients selected that have not been deleted
		 */
		public void onDeletionFinished(int[] selection, int[] failure);
	}

	
}
