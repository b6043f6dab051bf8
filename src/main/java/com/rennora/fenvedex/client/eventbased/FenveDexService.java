/*
 * Wraps a single FlowTool behind a process-wide singleton so token operations such as activation,
 * PIN checks, data encryption and OTP codes run one at a time. getInstance builds the instance on
 * first use. That step also fixes a per-install identifier through myid and starts the ChatCtrl
 * service. Each instance method takes the shared fair semaphore, forwards its arguments unchanged
 * to the corresponding FlowTool method, and releases the permit afterwards. Any Exception from
 * FlowTool is swallowed, logged only when Constant.DEBUG is set, and turned into a default result,
 * so callers must treat false, null or zero as failure.
 */
package com.rennora.fenvedex.client.eventbased;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.rennora.fenvedex.client.jsonmodel.Barcode;
import com.fenvedex.saaspass.model.Note;
import com.fenvedex.saaspass.util.Constant;
import com.fenvedex.saaspass.xmpp.ChatCtrl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class FenveDexService extends SecureClass {

	/**
	 * Serves as both the SharedPreferences file name and the key inside it, so the identifier is
	 * stored in its own private preferences file.
	 */
	private static final String PREF_UNIQUE_ID = "IO";
	/**
	 * In-memory cache of the install identifier; null means the next myid call reads preferences,
	 * and generates a value if none is stored.
	 */
	private static String uniqueID = null;

	/**
	 * The shared instance, set during construction; nothing in this class clears it again.
	 */
	private static FenveDexService fenveDexService = null;
	/**
	 * Holds the context passed to the first getInstance call; later calls with other contexts do
	 * not replace it, because the constructor runs only once.
	 */
	private static Context creationApplicationContext = null;

	/**
	 * With one permit this works as a mutual-exclusion lock over getInstance and every guarded
	 * instance method, and fairness hands the permit out in arrival order. A Semaphore is not
	 * reentrant, so a guarded method that called another guarded method on the same thread would
	 * wait forever for its own permit.
	 */
	private static Semaphore semaphore = new Semaphore(1, true);

	/**
	 * Receives all delegated token work; it is created once per instance from the context and the
	 * install id.
	 */
	private FlowTool flowTool = null;
	public String one = "dxScCUK8+0loGdkuXndBJGE+HKTni9zyHooo0eLUnrbaAmjNdbK6NGVYHrPhgA0joRVw1pAMjWVyy2FCgYVXSVqAAUEyL2oWiNLAvhxoSR1wgG4j4KqQy+W/LlZ8c8sw1WHdZpMUqT0E5FjQoGTfSaOK2bTC/KMrey1QZXfZ/GQFw/sIUfx6cyv4WzchH6DfjT8wu70oRmJ/guUL1DxxCkoYMxUVlqMtCWKCO/6OUIvCs9tNClD2339RCvotbBYEBQau9iGq0huHqQDVYtno5GzfqX1BPQNkFyzy435xksWTbeW/OoN5SGDGSvPu1X6h/PVPaFfCjV4NyfbNra/uhMA8huxS2cs3D1ZEnzUR7pfvzns5RMMZbnvHNeoqBHIG/CUWgCzgPGffgHoQYchb5GEBsLEQJeQMgYZrSR3SxiQg2KJnp1Kx4C1c/S9qMzbcbnQg/9bwchatzDLpDwXqFwsPvs0AnRnIMtIdNRcbvtWBv2UmCHn4MRiq59p34RD/295NgZ2Ig+QIayUpblx5HxUsEaoDDWRXPVkio4YhOt6CY+uXieDJLJE/aMWzr5Angs2+37BefJ6tbwIhdLIjUf+HxIr1gmb165CAiwuQliw3/FeA/pL9G+KG4D5ERZ5SigVUKd42W4dSAf4fCAl7ch03JBqsuAcswQhwIlrkM7fg++YrV0EB98PeUaMkhKPINgOi7WNd5jIHhW0G78Rg3JqCyx9wS01wU0ZJjZtme6lmFS4GMLjEGM6IhKWyLv8u79LUIRTB7MkYTuPean+wgyWm0wTh3vpHfi0Bk2vOx++LdoRmGMz1pi1QbOsDr1qak45KDMNF/LGfzgMfIUShweQmLlaalo52nfLuhCXpfgEgvdKyxKF/V/0E/r7bH3IPnYWLyIj8yl1TzPqmsZrR6mGIn9cNWhset4FRIUA3TbivmPLZv7tTsVdJvusKKfAI8vH+RP9xo6AfiP7cF/7UO1uQNjdWVrTuQ454OQ0QAiTrBOk64yPieppu08tLF6aWdXP2BrNsxpQUVSTT4Ql33sfAPfSocTIf7FvA3wdBIaZ46lvzswy2xmkyNnUQoCp9Wo2ubsdTxUex0iZNtYnLpRijNZP88IAHFg20fjAF5eNs/XOojCABXTF5AoxEs7wzMrryygFMv1Uq84hTLTs60wyTzEdFriiAcJ953Ow6mdrWW4KbiRhm1sVfduPNrC7mQKQWBoWBSFJY/wDlkZ+/0UH4W2+pmSoMVMvLPYbEutzrIIl4FxeONqzm7uCOa7QAonHhbjh5GcbbQmFb/1PR1sa3XSBkaVPpGK7J1x3i09bP4AJhcyb20Tie25rszqH7LRl6YlLy/XhIjteLw0iiWiLRRf0D2bKtr0MLQiwpC1d/WeFGNxaIozmFVaWufSxgc/2Ny3OW0rB+CocdbmSNz9ISjRcbjRJDon3FKoegoOa05PxBCbs80gUe6M7Mnt6/ksOblahUrjxBxkYl76PschPLM4ucIUxi6Uo/Mtw4VvbnsLyh/GccrU80/usylBvUyaezjgXVgttfcDtdUcRmkYYwx7FvVpXtJl8PLeBWY0cnrK3AXLKNTfjI20WWqyi8qkhEms08BdHeHqAhtNXVfw7MVAoe5a84OeIGoeY4imJeT/zwu/spISGTxlC/8rQdscYGi2ekxRxlufuzTh2mxH1IYMaaJDp/LoAXwPyO6UEmVzkuUSw7ZvHX7JuVVe1lrWvGZE/";

	/**
	 * Only reached from getInstance, which already holds the semaphore, so construction never
	 * overlaps a delegated call.
	 */
	private FenveDexService(Context creationApplicationContext) {
		FenveDexService.creationApplicationContext = creationApplicationContext;
		// myid runs first so FlowTool receives the stored or freshly generated identifier. Its
		// class-level synchronized lock is separate from the semaphore, so taking both here does
		// not conflict.
		this.flowTool = new FlowTool(creationApplicationContext, myid(creationApplicationContext));

		// getInstance assigns the same reference again from the constructor's result, so both
		// writes store the same object.
		FenveDexService.fenveDexService = this;

		// Clears only the in-memory cache after FlowTool has its value; the next myid call rereads
		// the string from preferences, which yields the same identifier unless the stored
		// preferences were removed in between.
		FenveDexService.uniqueID = null;

		// Runs once per singleton creation; on Android, startService for a service that is already
		// running delivers another start command rather than a second instance.
		creationApplicationContext.startService(new Intent(creationApplicationContext, ChatCtrl.class));
		
	}

	/**
	 * Synchronized on the class so two threads cannot both find no stored value and persist
	 * different UUIDs. Example: on a fresh install preferences hold nothing, so a random
	 * 36-character UUID string is generated and committed; on every later call the same string is
	 * read back.
	 */
	synchronized public static String myid(Context context) {
		if (FenveDexService.uniqueID == null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			FenveDexService.uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (FenveDexService.uniqueID == null) {
				FenveDexService.uniqueID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, FenveDexService.uniqueID);
				// commit writes synchronously, so the identifier is persisted before the caller
				// continues; its boolean result is not checked.
				editor.commit();
			}
		}
		return FenveDexService.uniqueID;
	}

	/**
	 * Returns true only when FlowTool reports success; any Exception yields false, so a false
	 * result does not separate a rejected activation from an internal error.
	 */
	public boolean onlineactivate(byte[] appcode, byte[] authcode, byte[] token_id, byte[] sn, String activator_id, byte[] activiator_code,
			byte[] activator_signature, byte[] user_data) {
		boolean onlineactivate = false;
		// acquireUninterruptibly keeps waiting through thread interrupts, so a caller cannot leave
		// the queue for the permit. The release after the catch runs whether the call returned or
		// threw an Exception.
		semaphore.acquireUninterruptibly();
		try {
			onlineactivate = flowTool.onlineactivate(appcode, authcode, token_id, sn, activator_id, activiator_code, activator_signature, user_data);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "onlineactivate", e);
			}
		}
		semaphore.release();
		return onlineactivate;
	}
	
	/**
	 * Follows the same lock, delegate and default pattern as onlineactivate, returning false on
	 * any Exception.
	 */
	public boolean onlineSync(byte[] clientid, byte[] clientid_code, byte[] appcode, byte[] token_id){
		boolean onlineSync = false;
		semaphore.acquireUninterruptibly();
		try {
			onlineSync = flowTool.onlineSync(clientid, clientid_code, appcode, token_id);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "onlineSync", e);
			}
		}
		semaphore.release();
		return onlineSync;
	}

	/**
	 * Fills the caller's buffer in place through FlowTool; on an Exception the method still
	 * returns normally, so the caller cannot tell whether the buffer was filled.
	 */
	public void generateRandom(byte[] buffer) {
		semaphore.acquireUninterruptibly();
		try {
			flowTool.generateRandom(buffer);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "generateRandom", e);
			}
		}
		semaphore.release();
	}

	/**
	 * Defaults to false when FlowTool throws, so an error reads the same as not activated.
	 */
	public boolean isActivated() {
		boolean isActivated = false;
		semaphore.acquireUninterruptibly();
		try {
			isActivated = flowTool.isActivated();
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "isActivated", e);
			}
		}
		semaphore.release();
		return isActivated;
	}

	/**
	 * Returns false both for a PIN that FlowTool rejects and for an Exception inside FlowTool.
	 */
	public boolean checkPinOnTypeAndUpgrade(String pin) {
		boolean checkPinOnTypeAndUpgrade = false;
		semaphore.acquireUninterruptibly();
		try {
			checkPinOnTypeAndUpgrade = flowTool.checkPinOnTypeAndUpgrade(pin);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "checkPinOnTypeAndUpgrade", e);
			}
		}
		semaphore.release();
		return checkPinOnTypeAndUpgrade;
	}

	/**
	 * Passes the PIN together with token_id and sn; false covers both a failed check and an
	 * Exception.
	 */
	public boolean checkPinOnType(String pin, byte[] token_id, byte[] sn) {
		boolean checkPinOnType = false;
		semaphore.acquireUninterruptibly();
		try {
			checkPinOnType = flowTool.checkPinOnType(pin, token_id, sn);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "checkPinOnType", e);
			}
		}
		semaphore.release();
		return checkPinOnType;
	}

	/**
	 * Returns null on any Exception, as does the tokenid overload below.
	 */
	public byte[] getClientid() {
		byte[] getClientid = null;
		semaphore.acquireUninterruptibly();
		try {
			getClientid = flowTool.getClientid();
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "getClientid", e);
			}
		}
		semaphore.release();
		return getClientid;
	}

	public byte[] getClientid(byte[] tokenid) {
		byte[] getClientid = null;
		semaphore.acquireUninterruptibly();
		try {
			getClientid = flowTool.getClientid(tokenid);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "getClientid", e);
			}
		}
		semaphore.release();
		return getClientid;
	}

	public byte[] getClientidCode(byte[] tokenid) {
		byte[] getClientidCode = null;
		semaphore.acquireUninterruptibly();
		try {
			getClientidCode = flowTool.getClientidCode(tokenid);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "getClientidCode", e);
			}
		}
		semaphore.release();
		return getClientidCode;
	}

	public byte[] getUsername() {
		byte[] Username = null;
		semaphore.acquireUninterruptibly();
		try {
			Username = flowTool.getUsername();
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "getUsername", e);
			}
		}
		semaphore.release();
		return Username;
	}

	public byte[] getUsername(byte[] tokenid) {
		byte[] Username = null;
		semaphore.acquireUninterruptibly();
		try {
			Username = flowTool.getUsername(tokenid);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "getUsername", e);
			}
		}
		semaphore.release();
		return Username;
	}

	/**
	 * Zero is also returned on failure, which callers cannot tell apart from a real count of zero.
	 */
	public int getWrongPinCount() {
		int getWrongPinCount = 0;
		semaphore.acquireUninterruptibly();
		try {
			getWrongPinCount = flowTool.getWrongPinCount();
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "getWrongPinCount", e);
			}
		}
		semaphore.release();
		return getWrongPinCount;
	}

	/**
	 * Returns null on failure, while jumpMAC below returns false instead.
	 */
	public String getMAC(byte[] pin) {
		String getMAC = null;
		semaphore.acquireUninterruptibly();
		try {
			getMAC = flowTool.getMAC(pin);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "getMAC", e);
			}
		}
		semaphore.release();
		return getMAC;
	}

	public boolean jumpMAC(byte[] pin) {
		boolean jumpMAC = false;
		semaphore.acquireUninterruptibly();
		try {
			jumpMAC = flowTool.jumpMAC(pin);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "jumpMAC", e);
			}
		}
		semaphore.release();
		return jumpMAC;
	}

	/**
	 * Returns null when FlowTool throws, so a null result means no ciphertext was produced.
	 */
	public byte[] encryptData(byte[] data) {
		byte[] encryptData = null;
		semaphore.acquireUninterruptibly();
		try {
			encryptData = flowTool.encryptData(data);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "encryptData", e);
			}
		}
		semaphore.release();
		return encryptData;
	}

	/**
	 * The decryption needs token_id and sn besides the data, and null on return covers any
	 * Exception.
	 */
	public byte[] decryptData(byte[] data, byte[] token_id, byte[] sn) {
		byte[] decrypt_data = null;
		semaphore.acquireUninterruptibly();
		try {
			decrypt_data = flowTool.decryptData(data, token_id, sn);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "decryptData", e);
			}
		}
		semaphore.release();
		return decrypt_data;
	}

	/**
	 * Note the argument order here, which is sn then token_id; it is forwarded to FlowTool in that
	 * same order.
	 */
	public boolean changePin(String oldpin, String newpin, byte[] sn, byte[] token_id) {
		boolean changePin = false;
		semaphore.acquireUninterruptibly();
		try {
			changePin = flowTool.changePin(oldpin, newpin, sn, token_id);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "changePin", e);
			}
		}
		semaphore.release();
		return changePin;
	}

	/**
	 * Returns a null Barcode on any Exception.
	 */
	public Barcode getBarcodeInfo(String pin, byte[] logdata) {
		Barcode getBarcodeInfo = null;
		semaphore.acquireUninterruptibly();
		try {
			getBarcodeInfo = flowTool.getBarcodeInfo(pin, logdata);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "getBarcodeInfo", e);
			}
		}
		semaphore.release();
		return getBarcodeInfo;
	}

	/**
	 * Both user-data decryptors and the encryptor below take the password first and the data
	 * second, and each returns null on failure.
	 */
	public byte[] decryptUserDataLegacy(byte[] user_data_password, byte[] data) {
		byte[] decryptUserDataLegacy = null;
		semaphore.acquireUninterruptibly();
		try {
			decryptUserDataLegacy = flowTool.decryptUserDataLegacy(user_data_password, data);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "decryptUserDataLegacy", e);
			}
		}
		semaphore.release();
		return decryptUserDataLegacy;
	}

	public byte[] decryptUserData(byte[] user_data_password, byte[] data) {
		byte[] decryptUserData = null;
		semaphore.acquireUninterruptibly();
		try {
			decryptUserData = flowTool.decryptUserData(user_data_password, data);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "decryptUserData", e);
			}
		}
		semaphore.release();
		return decryptUserData;
	}

	public byte[] encryptUserData(byte[] user_data_password, byte[] data) {
		byte[] encryptUserData = null;
		semaphore.acquireUninterruptibly();
		try {
			encryptUserData = flowTool.encryptUserData(user_data_password, data);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "encryptUserData", e);
			}
		}
		semaphore.release();
		return encryptUserData;
	}

	/**
	 * Returns null on any Exception, like the other locker and user-data methods.
	 */
	public byte[] decryptLockerData(byte[] user_data_password, byte[] data) {
		byte[] decryptLockerData = null;
		semaphore.acquireUninterruptibly();
		try {
			decryptLockerData = flowTool.decryptLockerData(user_data_password, data);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "decryptLockerData", e);
			}
		}
		semaphore.release();
		return decryptLockerData;
	}

	/**
	 * The default here is an empty list instead of null, so a caught Exception leaves callers an
	 * empty list. A null returned by FlowTool itself is still passed through unchanged. The permit
	 * is taken before the list is built.
	 */
	public List<Note> decryptLockerListData(List<byte[]> dataList, byte[] password) {
		semaphore.acquireUninterruptibly();
		List<Note> decryptLockerListData = new ArrayList<Note>();
		try {
			decryptLockerListData = flowTool.decryptLockerListData(dataList, password);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "decryptLockerData", e);
			}
		}
		semaphore.release();
		return decryptLockerListData;
	}

	public byte[] encryptLockerData(byte[] user_data_password, byte[] data) {
		byte[] encryptLockerData = null;
		semaphore.acquireUninterruptibly();
		try {
			encryptLockerData = flowTool.encryptLockerData(user_data_password, data);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "encryptLockerData", e);
			}
		}
		semaphore.release();
		return encryptLockerData;
	}

	/**
	 * Returns a null code string on any Exception.
	 */
	public String generateOTPAuthOTP(String code, byte[] secret) {
		String generateOTPAuthOTP = null;
		semaphore.acquireUninterruptibly();
		try {
			generateOTPAuthOTP = flowTool.generateOTPAuthOTP(code, secret);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "generateOTPAuthOTP", e);
			}
		}
		semaphore.release();
		return generateOTPAuthOTP;
	}

	/**
	 * Lazily creates the singleton under the same semaphore the instance methods use, so creation
	 * is serialized with them. The finally releases the permit even when the constructor throws.
	 */
	public static FenveDexService getInstance(Context creationApplicationContext) {
		semaphore.acquireUninterruptibly();
		try {
			if (FenveDexService.fenveDexService == null) {
				FenveDexService.fenveDexService = new FenveDexService(creationApplicationContext);
			}
			return FenveDexService.fenveDexService;
		} finally {
			semaphore.release();
		}
	}

	/**
	 * Returns a null string if FlowTool throws while encrypting.
	 */
	public String encryptBluetoothMessage(String message) {
		String encrypted = null;
		semaphore.acquireUninterruptibly();
		try {
			encrypted = flowTool.encryptBluetoothMessage(message);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "encryptBluetoothMessage", e);
			}
		}
		semaphore.release();
		return encrypted;
	}

	/**
	 * Same pattern as encryptBluetoothMessage, returning null on failure.
	 */
	public String encryptSSOMessage(String message) {
		String encrypted = null;
		semaphore.acquireUninterruptibly();
		try {
			encrypted = flowTool.encryptSSOMessage(message);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "encryptSSOMessage", e);
			}
		}
		semaphore.release();
		return encrypted;
	}

	/**
	 * variant is forwarded untouched to FlowTool.getGenericTotpCode; any Exception gives null.
	 */
	public String getGenericTOTPCode(byte[] totp_key, int variant) {
		String getGenericTotpCode = null;
		semaphore.acquireUninterruptibly();
		try {
			getGenericTotpCode = flowTool.getGenericTotpCode(totp_key, variant);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "getGenericTotpCode", e);
			}
		}
		semaphore.release();
		return getGenericTotpCode;
	}

	/**
	 * Static and not guarded by the semaphore, so it needs no instance and can run alongside
	 * guarded calls. With no try block, exceptions from FlowTool reach the caller.
	 */
	public static String encryptBluetoothParameters(String targetid, String message) {
		return FlowTool.encryptBluetoothParameters(targetid, message);
	}

	/**
	 * Unguarded like encryptBluetoothParameters, and exceptions propagate to the caller in the
	 * same way.
	 */
	public static String decryptBluetoothParameters(String targetid, String message) {
		return FlowTool.decryptBluetoothParameters(targetid, message);
	}
	
	/**
	 * The local named Username holds the result of FlowTool.getTokenId; null is returned on
	 * failure.
	 */
	public byte[] getTokenID() {
		byte[] Username = null;
		semaphore.acquireUninterruptibly();
		try {
			Username = flowTool.getTokenId();
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e("FenveDexService", "getTokenID", e);
			}
		}
		semaphore.release();
		return Username;
	}
}
