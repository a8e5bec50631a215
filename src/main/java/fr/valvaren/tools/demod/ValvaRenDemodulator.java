/*
 * Records microphone audio and feeds it to two native demodulators, NSDT and iWL, each running on
 * its own worker thread, then hands the chosen token, status, errors and debug text to the
 * caller's callback. All state is static and shared by the caller's thread, the audio thread and
 * the two worker threads, so only one session can run at a time. start() sets the flags,
 * initialises the native semaphores and launches the audio thread and then the two worker threads.
 * The audio loop ends once demodDone is set, by stop() or by a finishing worker. Its finally block
 * then releases the recorder, waits for the workers and reports STATUS_CODE_STOPPED.
 */
package fr.valvaren.tools.demod;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

/**
 * Main class to run the Demodulator.
 * 
 */

public class ValvaRenDemodulator {
	
	/*
	Demodulator flags.
	*/
	private static boolean demodDone;
	/**
	 * Set by start() and cleared by stop(), resetFlags() and the audio thread's cleanup; together
	 * with demodInitialized it refuses a second start().
	 */
	private static boolean started;
	/**
	 * Set only by the audio thread once recording has begun, and cleared only at the end of its
	 * cleanup, so start() returns ALREADY_STARTED until that cleanup finishes.
	 */
	private static boolean demodInitialized;
	/**
	 * Makes STATUS_CODE_STARTED go out once, after the first buffer has been processed rather than
	 * when start() returns.
	 */
	private static boolean statusStartPending;
	private static AudioRecord audioRecord;
	
	/*
	Data.
	*/
	private static short[] audioBuffer;
	/**
	 * Token reported for the session, copied from whichever worker returns a nonzero token while
	 * the other worker's token is still zero.
	 */
	private static int demodToken;
	private static int iwlToken;
	private static int nsdtToken;
	/**
	 * Both finished flags start at 1 so waitForThreads() does not wait on a worker that never ran;
	 * each worker sets its flag to 0 while running.
	 */
	private static int iwlThreadFinished = 1;
	private static int nsdtThreadFinished = 1;
	
	/*
	Object to communicate with the API client.
	*/
	private static ValvaRenDemodulationCallback callback;
	
	/**
	 * The error encountered whilst trying to load native code library, or null if the library was loaded successfully.
	 */
	private static String initError;
	
	static {
		// A load failure is stored rather than rethrown, so the class still loads and start() can
		// report initError through the callback.
		try {
			// Load shared library
			System.loadLibrary("valvaren-demod");
		} catch (SecurityException e) {
			initError = "Not authorized to load native code library.\n" + e.getLocalizedMessage() + "\n" + Log.getStackTraceString(e);
			System.err.println(initError);
		} catch (UnsatisfiedLinkError e) {
			initError = "Native code library failed to load.\n" + e.getLocalizedMessage() + "\n" + Log.getStackTraceString(e);
			System.err.println(initError);
		}
	}

	/**
	 * Starts the demodulator.
	 * @param callback Audio demodulation callback 
	 * @return RESULT_CODE_SUCCESS if started successfully, or
	 * RESULT_CODE_ALREADY_STARTED if already started, or
	 * RESULT_CODE_FAILURE if internal error occurred
	 */
	public static int start(ValvaRenDemodulationCallback callback) {
		try {
			// The callback is stored before returning so the failure can be reported through it
			// even though no session starts.
			if (initError != null) {
				ValvaRenDemodulator.callback = callback;
				callback.onError(ValvaRenDemodulationCallback.ERROR_CODE_EXCEPTION, initError);
				return ValvaRenDemodulationCallback.RESULT_CODE_FAILURE;
			}
			// A restart called right after stop() can land here, because demodInitialized stays
			// set until the audio thread has finished cleaning up.
			if (started || demodInitialized) {
				// Already started...
				Log.d("NsdtDemod", "[NsdtDemod] Start demodulation returned "
						+ "ALREADY_STARTED");
				return ValvaRenDemodulationCallback.RESULT_CODE_ALREADY_STARTED;
			}
			demodToken=0;
			statusStartPending = true;
			started = true;
			Log.d("NsdtDemod", "[NsdtDemod] Starting demodulation process");

			ValvaRenDemodulator.callback = callback;
			demodDone = false;

			// Applies to the thread that called start(), not to the threads created below.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			Log.d("NsdtDemod", "[NsdtDemod] [SEM] SEMinit...");
			
			// The semaphores are initialised before any thread starts, because all three threads
			// post to or wait on them.
			seminit();
			
			Log.d("NsdtDemod", "[NsdtDemod] Start demodulation main thread");
						
			// Start audio demodulation thread
			startDemodulationThread();
			
			Log.d("NsdtDemod", "[NsdtDemod] Start thread NSDT (nsdtMethod)");
			startNsdtThread();
			
			Log.d("NsdtDemod", "[NsdtDemod] Start thread iWL (iwlMethod)");			
			startIwlThread();
			
			Log.d("NsdtDemod", "[NsdtDemod] Start demodulation returned "
					+ "SUCCESS");
			return ValvaRenDemodulationCallback.RESULT_CODE_SUCCESS;
		} catch (Throwable t) {
			
			// Clears every session flag, so a later start() is not refused after a failed one.
			resetFlags();
			String errorMsg = t.getMessage();
			callback.onError(ValvaRenDemodulationCallback.ERROR_CODE_EXCEPTION, errorMsg);
			Log.e("NsdtDemod", "[NsdtDemod] Start demodulation returned "
					+ "FAILURE");
			return ValvaRenDemodulationCallback.RESULT_CODE_FAILURE;
		}
	}

	/**
	 * Stops the demodulation process.
	 * @return RESULT_CODE_SUCCESS
	 */
	public static int stop() {
		Log.d("NsdtDemod", "[NsdtDemod] Stop demodulation " + started + " "+ demodInitialized);

		// Before the audio thread has initialised, the native stops are skipped here, because that
		// thread's finally block issues them itself in that case.
		if (started && demodInitialized) {
			nsdtstopdemod();
			iwlstopdemod();
			Log.d("NsdtDemod",
					"[NsdtDemod] Stopped demodulation objects");
		}
		// The audio loop checks demodDone before each read, so it exits on its next pass.
		demodDone = true;
		started = false;
		Log.d("NsdtDemod", "[NsdtDemod] Stop demodulation returned "
				+ "SUCCESS");
		return ValvaRenDemodulationCallback.RESULT_CODE_SUCCESS;
	}

	
	/**
	 * Clears the four session flags after a failed start.
	 */
	private static void resetFlags() {
		demodDone = false;
	    started = false;
	    Log.d("NsdtDemod", "--- resetFlag - Demodulator NOT Initialized *******************************************");
	    demodInitialized = false;
	    statusStartPending = false;
	}
	
		
	/**
	 * The same samples go to both methods, NSDT first and then iWL.
	 */
	private static void processAudioBuffer(
			short[] audio,
			int nsamp) {
		Log.d("NsdtDemod", "[NsdtDemod] NSDT processAudioBuffer");
		nsdtbuffer(audio, nsamp);
		Log.d("NsdtDemod", "[NsdtDemod] iWL processAudioBuffer");
		iwlbuffer(audio, nsamp);
	}

	
	/*** SEMAPHORE*/
	public static native void seminit();
	/**
	 * Each worker posts this after finishing; the audio loop calls semwait() while either
	 * demodulator still reports pending audio, and calls sempost2() after every buffer it hands
	 * over.
	 */
	public static native void sempost();
	public static native void semwait();
	public static native void sempost2();
	public static native void semdestroy2();
	
	
	/*** iWL METHOD****/
	public static native int iwlstartdemod();
	public static native void iwlstopdemod();
	public static native void iwlbuffer(final short[] sound, int nsamp);
	/**
	 * The audio loop calls this and nsdtisbuffer with a null array and a size of 5*32; a result of
	 * 1 makes the loop wait instead of reading more audio.
	 */
	public static native int iwlisbuffer(final short[] sound, int sound_size);
	public static native long gettimems();
	public static native void getstarttime();
	
	/*** NSDT METHOD****/
	public static native int nsdtstartdemod();
	public static native void nsdtstopdemod();
	public static native void nsdtbuffer(final short[] sound, int nsamp);
	public static native int nsdtisbuffer(final short[] sound, int sound_size);
	

	/**
	 * JNI callback: demodulator status.
	 * @param status Demodulator status
	 */
	public static void onJNIStatus(int status) {
		Log.i("NsdtDemod", "[NsdtDemod] ------------------ onJNIStatus " + status);
		callback.onStatus(status);
	}

	/**
	 * JNI callback: demodulation succeeded.
	 * @param token Demodulated token
	 */
	public static void onJNIToken(int token) {
		// The log shows five padded hex digits, but the callback gets Integer.toHexString, which
		// has no padding or prefix: 0x000AB is logged as "0x000AB" and delivered as "ab".
		Log.w("NsdtDemod", "[NsdtDemod] ------------------ onJNIToken " + String.format("0x%05X", token));
		callback.onToken(Integer.toHexString(token));
	}

	/**
	 * JNI callback: demodulation exception.
	 * @param errorCode Error code
	 * @param errorMsg Error message
	 */
	public static void onJNIError(int errorCode, String errorMsg) {
		// stop() runs before the caller is told, so the audio loop is already ending when onError
		// fires.
		Log.e("NsdtDemod", "[NsdtDemod] ------------------ onJNIError " + String.format("%d : ", errorCode) + errorMsg);
		stop();
		callback.onError(errorCode, errorMsg);
	}

	/**
	 * JNI callback: demodulation debug message.
	 * @param msg Debug message
	 */
	public static void onJNIDebugMessage(String msg) {
		Log.d("NsdtDemod", "[NsdtDemod] ------------------ onJNIDebugMessage " + msg);
		callback.onDebug(msg);
	}
	

	
	private static void startNsdtThread() {
		Log.d("NsdtDemod", "[NsdtDemod] Launching NSDT method");
		Thread nsdtThread = new Thread(new Runnable() {
			public void run() {
				Log.i("NsdtDemod", "[NSDT] Thread nsdtThread");
				nsdtThreadFinished = 0;
				onJNIDebugMessage(ValvaRenDemodulationCallback.DEBUG_MSG_NSDT_THREAD_START);
				nsdtToken = nsdtstartdemod();
				onJNIDebugMessage(ValvaRenDemodulationCallback.DEBUG_MSG_NSDT_THREAD_STOP);
				Log.d("NsdtDemod", "[NSDT] nsdttoken  " + nsdtToken);
				// nsdtToken is adopted only while iwlToken is still zero, so a token that iWL
				// produced earlier is kept; for example, with iwlToken 0 and nsdtToken 0x12345,
				// demodToken becomes 0x12345.
				if (nsdtToken != 0 && iwlToken == 0) {
					demodToken = nsdtToken;
				}
				
				Log.d("NsdtDemod", "[NSDT] demodtoken: " + String.format("0x%05X", demodToken));				
				// Whichever worker finishes first ends the session: it stops the audio loop, posts
				// the semaphore in case the loop is blocked in semwait(), and stops the other
				// method.
				demodDone=true;
				sempost();
				iwlstopdemod();
				nsdtThreadFinished = 1;
			}
		}, "NSDT Method Thread");
		nsdtThread.start();
	}
	
	private static void startIwlThread() {
		Log.d("NsdtDemod", "[NsdtDemod] Launching iWL method");
		Thread iwlThread = new Thread(new Runnable() {
			public void run() {
				Log.i("NsdtDemod", "[iWL] Thread iwlThread");
				iwlThreadFinished = 0;
				onJNIDebugMessage(ValvaRenDemodulationCallback.DEBUG_MSG_IWL_THREAD_START);				
				iwlToken = iwlstartdemod();
				onJNIDebugMessage(ValvaRenDemodulationCallback.DEBUG_MSG_IWL_THREAD_STOP);
				Log.d("NsdtDemod", "[iWL] iwltoken " + iwlToken);
				// Mirror of the NSDT rule: iwlToken is adopted only while nsdtToken is still zero.
				if (iwlToken != 0 && nsdtToken == 0) {
					demodToken = iwlToken;
				}
				Log.d("NsdtDemod", "[iWL] demodtoken: " + String.format("0x%05X", demodToken));
				demodDone=true;
				sempost();
				nsdtstopdemod();				
				iwlThreadFinished = 1;
			}
		}, "iWL Method Thread");
		iwlThread.start();
	}

	
	private static void startDemodulationThread() {
		Log.d("NsdtDemod", "[NsdtDemod] Creating demodulation thread");
		Thread demodThread = new Thread(new Runnable() {
			public void run() {
				Log.d("NsdtDemod ", "[NsdtDemod] ----------------------- RUNNING DEMODULATION -----------------------");
				onJNIDebugMessage(ValvaRenDemodulationCallback.DEBUG_MSG_AUDIO_THREAD_START);
				try {
					// 8000 Hz mono 16-bit PCM with a 48000-byte buffer, which is 24000 samples or
					// 3 s of audio; each read below takes 4000 samples, 0.5 s.
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,8000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,6000*8);
					Log.d("NsdtDemod ", "[NsdtDemod] startRecording");			
					audioRecord.startRecording();
					audioBuffer = new short[4000];
					demodToken=0;
					// Set only after recording has started, so stop() calls the native stops only
					// once this point has been reached.
					demodInitialized = true;
					Log.d("NsdtDemod", "--- Demodulator Initialized *******************************************");
					while(!demodDone){
						Log.d("NsdtDemod ", "[NsdtDemod] NSDT isbuffer");
						// While either demodulator still has audio queued, the loop blocks instead
						// of reading, so the recorder's buffer absorbs the audio that arrives
						// meanwhile.
						if (nsdtisbuffer(null, 5*32)==1 || iwlisbuffer(null, 5*32)==1) {
							Log.d("NsdtDemod", "[NsdtDemod] NSDT || iWL wait...");
							Log.d("NsdtDemod", "[NsdtDemod] [SEM] [WAIT] Sound buffers are being processed...");
							semwait();
						} else {
							Log.d("NsdtDemod", "[NsdtDemod] Read audio samples...");
							// read() can return fewer than 4000 samples or a negative error code;
							// the count is logged and passed on to both demodulators unchanged.
							int numSamples = audioRecord.read(audioBuffer, 0, 4000);
							if (numSamples != 4000) {
								Log.e("NsdtDemod", "[NsdtDemod] "
										+ "ERROR Process audio buffer..."
										+ "nsamp:" + numSamples);
							}
	
							Log.d("NsdtDemod", "[NsdtDemod] Process audio buffer..."
									+ "nsamp:" + numSamples);
	
							processAudioBuffer(audioBuffer, numSamples);

							if (statusStartPending) {
								onJNIStatus(ValvaRenDemodulationCallback.STATUS_CODE_STARTED);
								statusStartPending = false;
							}
							Log.d("NsdtDemod", "[NsdtDemod] [SEM2] [POST]");
							
							sempost2();
						}
					}	
				} catch(Exception e) {
					// An exception is reported only while the session is still marked started, so
					// failures after stop() stay silent.
					if (started) {
						Log.e("NsdtDemod", "[NsdtThread] Exception " + e
								.getMessage());
						callback.onError(
								ValvaRenDemodulationCallback.ERROR_CODE_EXCEPTION,
								e.getLocalizedMessage());
					}
				} finally{
					// If setup failed before initialisation, stop() will skip the native stops, so
					// they are issued here; otherwise the recorder exists and is released.
					if (!demodInitialized) {
						nsdtstopdemod();
						iwlstopdemod();
					}
					else {
						releaseAudioRecorder();
					}
					// started is cleared first so that stop() does not repeat the native stop
					// calls. demodInitialized stays set until cleanup is complete, so a restart
					// is refused until then.
					started = false;
					stop();
					waitForThreads();
					Log.d("NsdtDemod", "--- demodulationThread - run - Demodulator NOT Initialized *******************************************");
					demodInitialized = false;
					// Sent only after demodInitialized is cleared, so a caller reacting to STOPPED
					// can call start() again.
					onJNIStatus(ValvaRenDemodulationCallback.STATUS_CODE_STOPPED);
				}
			}
		}, "AudioRecorder Thread");
		demodThread.start();
	}

	/**
	 * Polls up to 10 times at 100 ms intervals, about 1 s in all; semdestroy2() is called only
	 * once both workers have set their flags back to 1, and if they have not by the last attempt
	 * the method returns without calling it.
	 */
	private static void waitForThreads() {
		for (int i=0; i<10;i++){
			if (iwlThreadFinished != 0 && nsdtThreadFinished != 0) {
				Log.d("NsdtDemod", "[NsdtDemod] NSDT checkIfSemFinished Thread");
				
				semdestroy2();
				
				break;
			}
			Log.d("NsdtDemod", "[NsdtDemod] Attempt " +i+" prevNSDTThreadFinished "+nsdtThreadFinished+" previWLThreadFinished "+iwlThreadFinished);
			try {
			    Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("NsdtDemod", "[NsdtDemod] checkIfSemFinished InterruptedException"
						+ e.getLocalizedMessage());
				callback.onError(
						ValvaRenDemodulationCallback.ERROR_CODE_EXCEPTION,
						e.getLocalizedMessage());
			}
		}
		
	}
	private static void releaseAudioRecorder() {
		Log.d("NsdtDemod", "[NsdtDemod]  mAudioRecorder.stop() " + audioRecord.getState());
		try {
			// stop() is skipped unless the recorder reached STATE_INITIALIZED, but release() below
			// runs either way.
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
			}
		} catch (IllegalStateException e) {
			Log.e("NsdtDemod",
					"[NsdtDemod]: unable to stop the AudioRecorder: "
							+ e.getLocalizedMessage());
		}
		
		onJNIDebugMessage(ValvaRenDemodulationCallback.DEBUG_MSG_AUDIO_THREAD_STOP);
		
		Log.d("NsdtDemod", "[NsdtDemod]  mAudioRecorder.release()");
		audioRecord.release();
	}

}
