package fr.valvaren.tools.demod;

/**
 * Demodulation callback methods to be implemented in the caller program.
 * 
 */
public interface ValvaRenDemodulationCallback {

	/**
	 * Audio demodulator status is updated.
	 */
	public static final int STATUS_CODE_STARTED = 1;

	/**
	 * Audio demodulator status is updated.
	 */
	public static final int STATUS_CODE_STOPPED = 2;

	/**
	 * Processing error.
	 */
	public static final int ERROR_CODE_EXCEPTION = -1;

	/**
	 * Processing error.
	 */
	public static final int ERROR_CODE_ENERGY = -2;

	/**
	 * Demodulator return code: processing failed.
	 */
	public static final int RESULT_CODE_FAILURE = -1;

	/**
	 * Demodulator return code: processing succeeded.
	 */
	public static final int RESULT_CODE_SUCCESS = 0;

	/**
	 * Demodulator return code: processing already running.
	 */
	public static final int RESULT_CODE_ALREADY_STARTED = 1;

	/**
	 * Processing error message.
	 */
	public static final String ERROR_MSG_JNI = "Error jniInit()";

	/**
	 * Processing error message.
	 */
	public static final String ERROR_MSG_ENERGY = "Signal absent or too low";

	/**
	 * Processing error message.
	 */
	public static final String ERROR_MSG_EXCEPTION = "Exception";

	/**
	 * Processing informative message.
	 */
	public static final String DEBUG_MSG_AUDIO_THREAD_START = "Audio thread started... ";

	/**
	 * Processing informative message.
	 */
	public static final String DEBUG_MSG_AUDIO_THREAD_STOP = "Audio thread stopped...";

	/**
	 * Processing informative message.
	 */
	public static final String DEBUG_MSG_DEMOD = "Demod...";

	/**
	 * Processing informative message.
	 */
	public static final String DEBUG_MSG_DEMOD_SYMB = "Demodulated symbols: ";

	/**
	 * Processing informative message.
	 */
	public static final String DEBUG_MSG_DEMOD_OK = "Demod OK";

	/**
	 * Processing informative message.
	 */
	public static final String DEBUG_MSG_FEC = "FEC...";

	/**
	 * Processing informative message.
	 */
	public static final String DEBUG_MSG_FEC_NOK = "FEC NOK";

	/**
	 * Processing informative message.
	 */
	public static final String DEBUG_MSG_FEC_OK = "FEC OK";

	/**
	 * Processing informative message.
	 */
	public static final String DEBUG_MSG_SYNC = "Synchro...";

	/**
	 * Processing informative message.
	 */
	public static final String DEBUG_MSG_SYNC_OK = "Synchro OK";

	
	/**
	 * Used in the debug message sent when the iWL thread begins, just before its blocking native
	 * call. Like the other thread messages, it reaches the client through onDebug on that worker
	 * thread, not on the caller's thread. Implementations of onDebug, onStatus, onToken and
	 * onError must therefore not assume any particular thread, and must tolerate calls arriving
	 * from the audio, NSDT and iWL threads concurrently. Tokens arrive as lowercase hex with no
	 * leading zeros or prefix.
	 */
	public static final String DEBUG_MSG_IWL_THREAD_START = "iWL thread started... ";

	/**
	 * Processing informative message.
	 */
	public static final String DEBUG_MSG_IWL_THREAD_STOP = "iWL thread stopped...";

	/**
	 * Processing informative message.
	 */
	public static final String DEBUG_MSG_NSDT_THREAD_START = "NSDT thread started... ";

	/**
	 * Processing informative message.
	 */
	public static final String DEBUG_MSG_NSDT_THREAD_STOP = "NSDT thread stopped...";
	
	
	/**
	 * Processing informative message.
	 * @param msg message
	 */
	public void onDebug(String msg);

	/**
	 * Processing error message.
	 * @param errorCode error code
	 * @param errorMsg error message
	 */
	public void onError(int errorCode, String errorMsg);

	/**
	 * Processing status message.
	 * @param statusCode status code
	 */
	public void onStatus(int statusCode);

	/**
	 * Processing token that has been demodulated.
	 * @param token token string in hexadecimal format
	 */
	public void onToken(String token);

}
