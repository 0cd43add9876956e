package unnamed;

/**
 * 读卡参数
 */
public final class ReaderSettings implements Cloneable {
	
	/**
	 * 采样率（Hz）
	 * 默认48000
	 */
	private int samplingRate = 48000;
	
	/**
	 * 输入声道
	 * 默认0
	 */
	private int channelType = 0;

	/**
	 * 每帧字节数
	 * 默认0
	 */
	private int bytesPerFrame = 0;

	/**
	 * 数据位数
	 * 默认0
	 */
	private short bitsPerSample = 0;

	/**
	 * 缓冲区大小（字节）
	 * 默认48000
	 */
	private int bufSize = 48000;

	/**
	 * 编码类型
	 * 默认0
	 */
	private short encodeType = 0;

	/**
	 * 读卡超时 单位ms
	 * 默认0
	 */
	private int cardTimeout = 0;

	/**
	 * 灰度拟合系数
	 * 默认0
	 */
	private short grayA;

	/**
	 * 灰度拟合系数
	 * 默认0
	 */
	private short offsetA;

	/**
	 * 灰度拟合系数
	 * 默认0
	 */
	private short kGap;

	/**
	 * 灰度拟合系数
	 * 默认0
	 */
	private short bias;

	/**
	 * 灰度拟合系数
	 * 默认0
	 */
	private short dT;

	/**
	 * 灰度拟合系数
	 * 默认0
	 */
	private short tH;

	/**
	 * 灰度拟合系数
	 * 默认0
	 */
	private double dTPost;

	/**
	 * 灰度拟合系数
	 * 默认0
	 */
	private short kRunLimit;

	/**
	 * 灰度拟合系数
	 * 默认0
	 */
	private short bandPass;

	/**
	 * 最大尝试次数
	 * 默认10
	 */
	private short maxTries = 10;

	/**
	 * 波特率
	 * 默认9600
	 */
	private int baudRate = 9600;


	/**
	 * 终端地址
	 * 默认48
	 */
	private byte address = 0x30;

	/**
	 * 标签
	 * 默认空字符串
	 */
	private String tag = "";

	/**
	 * 各读卡器类型的支持状态
	 * 默认全部为空
	 */
	private SupportStatus[] staus = new SupportStatus[ReaderType.allValues().length];

	/**
	 * 开始读卡坐标
	 * 默认0
	 */
	private short cardlot = 0;

	/**
	 * 等待时间
	 * 默认200，waitType为1时使用600
	 */
	private short waitTime = 200;
	
	/**
	 * 非接使用专用等待时间 0默认，1专用
	 */
	private short waitType=0;
	
	/**
	 * 认证类型
	 * 默认0
	 */
	private short auType = 0;

	/**
	 * Checks that the public enums and the native enums have the same number of constants.
	 * Throws RuntimeException otherwise.
	 */
	static {
		// Both enum pairs are translated index by index in the conversions below, so a length
		// mismatch fails class loading before any settings object exists.
		if (ReaderType.allValues().length != NativeReaderType.allValues().length) {
			throw new RuntimeException("ReaderType definition inconsistent");
		}

		if (SupportStatus.allValues().length != NativeSupportStatus.allValues().length) {
			throw new RuntimeException("SupportStatus definition inconsistent");
		}
	}

	// -------------------------------------------------------------------------
	// Getters
	// -------------------------------------------------------------------------

	/**
	 * 默认48000
	 */
	public final int getSamplingRate() {
		// Getters return the stored field as is; only the wait time below is computed.
		return this.samplingRate;
	}

	/**
	 * 默认0
	 */
	public final int getChannelType() {
		return this.channelType;
	}

	/**
	 * 默认0
	 */
	public final int getBytesPerFrame() {
		return this.bytesPerFrame;
	}

	/**
	 * 默认0
	 */
	public final short getBitsPerSample() {
		return this.bitsPerSample;
	}

	/**
	 * 默认48000
	 */
	public final int getBufSize() {
		return this.bufSize;
	}

	/**
	 * 默认0
	 */
	public final short getEncodeType() {
		return this.encodeType;
	}

	/**
	 * 默认0
	 */
	public final int getCardTimeout() {
		return this.cardTimeout;
	}

	/**
	 * 默认0
	 */
	public final short getGrayA() {
		return this.grayA;
	}

	/**
	 * 默认0
	 */
	public final short getOffsetA() {
		return this.offsetA;
	}

	/**
	 * 默认0
	 */
	public final short getKGap() {
		return this.kGap;
	}

	/**
	 * 默认0
	 */
	public final short getBias() {
		return this.bias;
	}

	/**
	 * 默认0
	 */
	public final short getDT() {
		return this.dT;
	}

	/**
	 * 默认0
	 */
	public final short getTH() {
		return this.tH;
	}

	/**
	 * 默认0
	 */
	public final double getDTPost() {
		return this.dTPost;
	}

	/**
	 * 默认0
	 */
	public final short getKRunLimit() {
		return this.kRunLimit;
	}

	/**
	 * 默认0
	 */
	public final short getBandPass() {
		return this.bandPass;
	}

	/**
	 * 默认10
	 */
	public final short getMaxTries() {
		return this.maxTries;
	}

	/**
	 * 默认9600
	 */
	public final int getBaudRate() {
		return this.baudRate;
	}


	/**
	 * 默认48
	 */
	public final byte getAddress() {
		return this.address;
	}

	/**
	 * waitType为1时返回600，否则返回waitTime
	 */
	private short getWaitTime() {
		// A waitType of 1 overrides the stored waitTime; any other value, including 0, uses
		// waitTime.
		if (this.waitType == 1) {
			return 600;
		} else {
			return this.waitTime;
		}
	}

	/**
	 * 默认0
	 */
	public final short getWaitType() {
		return this.waitType;
	}
	/**
	 * Unlike the other setters, auType's accessors sit among the getters; both copy the value
	 * unchanged.
	 */
	public final void setAuType(short auType) {
		this.auType = auType;
	}
	public final short getAuType() {
		return this.auType;
	}
	// -------------------------------------------------------------------------
	// Setters
	// -------------------------------------------------------------------------

	public final void setSamplingRate(int samplingRate) {
		// Setters store values without range checks; validation, if any, is left to the native
		// side.
		this.samplingRate = samplingRate;
	}

	public final void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	public final void setBytesPerFrame(int bytesPerFrame) {
		this.bytesPerFrame = bytesPerFrame;
	}

	public final void setBitsPerSample(short bitsPerSample) {
		this.bitsPerSample = bitsPerSample;
	}

	public final void setBufSize(int bufSize) {
		this.bufSize = bufSize;
	}

	public final void setEncodeType(short encodeType) {
		this.encodeType = encodeType;
	}

	public final void setCardTimeout(int cardTimeout) {
		this.cardTimeout = cardTimeout;
	}

	public final void setGrayA(short grayA) {
		this.grayA = grayA;
	}

	public final void setOffsetA(short offsetA) {
		this.offsetA = offsetA;
	}

	public final void setKGap(short kGap) {
		this.kGap = kGap;
	}

	public final void setBias(short bias) {
		this.bias = bias;
	}

	public final void setDT(short dT) {
		this.dT = dT;
	}

	public final void setTH(short tH) {
		this.tH = tH;
	}

	public final void setDTPost(double dTPost) {
		this.dTPost = dTPost;
	}

	public final void setKRunLimit(short kRunLimit) {
		this.kRunLimit = kRunLimit;
	}

	public final void setBandPass(short bandPass) {
		this.bandPass = bandPass;
	}

	public final void setMaxTries(short maxTries) {
		this.maxTries = maxTries;
	}

	public final void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}


	public final void setAddress(byte address) {
		this.address = address;
	}

	public final void setWaitType(short waitType) {
		this.waitType = waitType;
	}
	

	// -------------------------------------------------------------------------
	// Conversion: ReaderSettings ↔ NativeReaderSettings
	// -------------------------------------------------------------------------

	/**
	 * Creates a ReaderSettings from an existing NativeReaderSettings, copying all values
	 * and translating the support statuses to the public enum.
	 *
	 * @param settings source settings
	 * @return a ReaderSettings with values from settings
	 */
	public static ReaderSettings fromSnapshot(NativeReaderSettings settings) {
		// Every scalar field is copied directly; the settings argument must not be null.
		ReaderSettings rs = new ReaderSettings();
		rs.samplingRate = settings.samplingRate;
		rs.channelType = settings.channelType;
		rs.bytesPerFrame = settings.bytesPerFrame;
		rs.bitsPerSample = settings.bitsPerSample;
		rs.bufSize = settings.bufSize;
		rs.encodeType = settings.encodeType;
		rs.cardTimeout = settings.cardTimeout;
		rs.grayA = settings.grayA;
		rs.offsetA = settings.offsetA;
		rs.kGap = settings.kGap;
		rs.bias = settings.bias;
		rs.dT = settings.dT;
		rs.tH = settings.tH;
		rs.dTPost = settings.dTPost;
		rs.kRunLimit = settings.kRunLimit;
		rs.bandPass = settings.bandPass;
		rs.maxTries = settings.maxTries;
		rs.baudRate = settings.baudRate;

		rs.address = settings.address;
		rs.tag = settings.tag;
		
		//将底层的支持状态枚举转换为对外枚举
		SupportStatus[] array = new SupportStatus[ReaderType.allValues().length];
		// Index i is the reader type position, so the native array must not be longer than
		// ReaderType.allValues(), or array[i] throws.
		for (int i = 0; i < settings.getSupportStatuses().length; i++) {
			if (settings.getSupportStatuses()[i] != null) {
				// The switch goes through the cached ordinal table, so it keeps working if
				// constants are reordered; an unmapped status reads 0 and leaves null.
				switch (buildNativeStatusOrdinals()[settings.getSupportStatuses()[i].ordinal()]) {
					case 1: // NativeSupportStatus.UNSUPPORTED
						array[i] = SupportStatus.UNSUPPORTED;
						break;
					case 2: // NativeSupportStatus.SUPPORTED
						array[i] = SupportStatus.SUPPORTED;
						break;
					case 3: // NativeSupportStatus.MAYBE_SUPPORTED
						array[i] = SupportStatus.MAYBE_SUPPORTED;
						break;
					default:
						break;
				}
			} else {
				array[i] = null;
			}
		}

		// The cloned array keeps the result independent of the local array.
		rs.staus = array.clone();

		rs.cardlot = settings.cardlot;
		// The effective wait time is taken, so a native waitType of 1 stores 600 here.
		rs.waitTime = settings.getWaitTime();
		rs.waitType = settings.waitType;
		rs.auType = settings.auType;
		return rs;
	}

	/**
	 * Converts this ReaderSettings to a NativeReaderSettings, copying all values
	 * and translating staus to the native enum.
	 *
	 * @return new native settings with all values applied
	 */
	public final NativeReaderSettings toSnapshot() {
		// Mirror of fromSnapshot; field order matches so additions can be kept side by side.
		ReaderSettings rs = this;
		NativeReaderSettings settings = new NativeReaderSettings();
		settings.samplingRate = rs.samplingRate;
		settings.channelType = rs.channelType;
		settings.bytesPerFrame = rs.bytesPerFrame;
		settings.bitsPerSample = rs.bitsPerSample;
		settings.bufSize = rs.bufSize;
		settings.encodeType = rs.encodeType;
		settings.cardTimeout = rs.cardTimeout;
		settings.grayA = rs.grayA;
		settings.offsetA = rs.offsetA;
		settings.kGap = rs.kGap;
		settings.bias = rs.bias;
		settings.dT = rs.dT;
		settings.tH = rs.tH;
		settings.dTPost = rs.dTPost;
		settings.kRunLimit = rs.kRunLimit;
		settings.bandPass = rs.bandPass;
		settings.maxTries = rs.maxTries;
		settings.baudRate = rs.baudRate;

		settings.address = rs.address;
		settings.tag = rs.tag;


		//将对外的支持状态枚举转换为底层枚举
		NativeSupportStatus[] array = new NativeSupportStatus[NativeReaderType.allValues().length];
		// Each clone() call copies the whole array; the loop reads this object's statuses, limited
		// to NativeReaderType.allValues() length.
		for (int i = 0; i < rs.staus.clone().length; i++) {
			if (rs.staus.clone()[i] != null) {
				// Statuses with no table entry stay null in the native array.
				switch (buildSupportStatusOrdinals()[rs.staus.clone()[i].ordinal()]) {
					case 1: // SupportStatus.UNSUPPORTED
						array[i] = NativeSupportStatus.UNSUPPORTED;
						break;
					case 2: // SupportStatus.SUPPORTED
						array[i] = NativeSupportStatus.SUPPORTED;
						break;
					case 3: // SupportStatus.MAYBE_SUPPORTED
						array[i] = NativeSupportStatus.MAYBE_SUPPORTED;
						break;
					default:
						break;
				}
			} else {
				array[i] = null;
			}
		}

		settings.setSupportStatuses(array);

		settings.cardlot = rs.cardlot;
		// The effective wait time is sent: with waitType 1 the native side gets 600, not the
		// stored waitTime.
		settings.waitTime = rs.getWaitTime();
		settings.waitType = rs.waitType;
		settings.auType = rs.auType;
		return settings;
	}

	/**
	 * Deep clone. Arrays are cloned — the clone is fully independent.
	 * The wait time is copied as its effective value.
	 *
	 * @return new ReaderSettings with identical values
	 */
	@Override
	public final Object clone() {
		// Built through the constructor rather than super.clone(), so field defaults apply before
		// each copy.
		ReaderSettings rs = this;
		ReaderSettings clone = new ReaderSettings();
		clone.samplingRate = rs.samplingRate;
		clone.channelType = rs.channelType;
		clone.bytesPerFrame = rs.bytesPerFrame;
		clone.bitsPerSample = rs.bitsPerSample;
		clone.bufSize = rs.bufSize;
		clone.encodeType = rs.encodeType;
		clone.cardTimeout = rs.cardTimeout;
		clone.grayA = rs.grayA;
		clone.offsetA = rs.offsetA;
		clone.kGap = rs.kGap;
		clone.bias = rs.bias;
		clone.dT = rs.dT;
		clone.tH = rs.tH;
		clone.dTPost = rs.dTPost;
		clone.kRunLimit = rs.kRunLimit;
		clone.bandPass = rs.bandPass;
		clone.maxTries = rs.maxTries;
		clone.baudRate = rs.baudRate;

		clone.address = rs.address;
		// The tag string is shared; only the status array is copied.
		clone.tag = rs.tag;

		clone.staus = rs.staus.clone();
		clone.cardlot = rs.cardlot;
		// Copying the effective value means a clone with waitType 1 stores 600 as its waitTime.
		clone.waitTime = rs.getWaitTime();
		clone.waitType = rs.waitType;
		clone.auType = rs.auType;
		return clone;
	}
	
	// -------------------------------------------------------------------------
	// Switch-on-enum ordinal tables
	// -------------------------------------------------------------------------

	/**
	 * Cached mapping from NativeSupportStatus ordinal → switch case number.
	 * Built on first call and reused after.
	 */
	private static int[] nativeStatusOrdinals;

	/**
	 * Cached mapping from SupportStatus ordinal → switch case number.
	 * Same purpose as {@link #nativeStatusOrdinals}.
	 */
	private static int[] supportStatusOrdinals;

	/**
	 * Builds (and caches) the NativeSupportStatus ordinal table.
	 * Each {@code catch (NoSuchFieldError)} leaves 0 for a constant that is missing at run time.
	 *
	 * @return array indexed by NativeSupportStatus ordinal
	 */
	private static int[] buildNativeStatusOrdinals() {
		// Static tables are filled without locking; a concurrent first call may build them twice
		// with identical content.
		int[] map = nativeStatusOrdinals;
		if (map != null)
			return map;
		map = new int[NativeSupportStatus.allValues().length];
		try {
			// A NoSuchFieldError is caught per constant so one missing constant leaves only its
			// own slot at 0.
			map[NativeSupportStatus.MAYBE_SUPPORTED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[NativeSupportStatus.SUPPORTED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[NativeSupportStatus.UNSUPPORTED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		nativeStatusOrdinals = map;
		return map;
	}

	/**
	 * Builds (and caches) the SupportStatus ordinal table.
	 * Same structure as {@link #buildNativeStatusOrdinals()}.
	 *
	 * @return array indexed by SupportStatus ordinal
	 */
	private static int[] buildSupportStatusOrdinals() {
		// Same lazy, unlocked caching as the native table.
		int[] map = supportStatusOrdinals;
		if (map != null)
			return map;
		map = new int[SupportStatus.allValues().length];
		try {
			map[SupportStatus.MAYBE_SUPPORTED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[SupportStatus.SUPPORTED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[SupportStatus.UNSUPPORTED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		supportStatusOrdinals = map;
		return map;
	}
}
