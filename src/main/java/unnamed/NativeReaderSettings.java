package unnamed;

/**
 * The reader settings as the reader side holds them; ReaderSettings converts to and from it.
 */
public final class NativeReaderSettings {
	int samplingRate;
	int channelType;
	int bytesPerFrame;
	short bitsPerSample;
	int bufSize;
	short encodeType;
	int cardTimeout;
	short grayA;
	short offsetA;
	short kGap;
	short bias;
	short dT;
	short tH;
	double dTPost;
	short kRunLimit;
	short bandPass;
	short maxTries;
	int baudRate;
	byte address;
	String tag;
	short cardlot;
	short waitTime;
	short waitType;
	short auType;

	// indexed by NativeReaderType ordinal
	private NativeSupportStatus[] supportStatuses = new NativeSupportStatus[NativeReaderType.allValues().length];

	public NativeSupportStatus[] getSupportStatuses() {
		return this.supportStatuses;
	}

	/**
	 * The array is stored as given, not copied, so callers share it. Its length is not checked
	 * against NativeReaderType's count.
	 */
	public void setSupportStatuses(NativeSupportStatus[] supportStatuses) {
		this.supportStatuses = supportStatuses;
	}

	/**
	 * A waitType of 1 gives 600; any other value gives waitTime.
	 */
	public short getWaitTime() {
		if (this.waitType == 1) {
			return 600;
		}
		return this.waitTime;
	}
}
