/*
 * Parses one raw card-read buffer into string fields, choosing the layout from the first byte. The
 * fixed layouts (0x16, 0x36, 0x1C) read fields at set offsets once the buffer reaches a minimum
 * length. The bitmap layouts (0x54, 0x60) read optional fields in order, each gated by a flag bit
 * and advancing a running offset, and stop at the first field that does not fit. The 0x60 layout
 * first decrypts its payload with a 24-byte key and checks a trailing checksum byte, reporting
 * CRC_ERROR through the reader context's controller on failure. toHashtable then exposes the
 * parsed fields to listeners under fixed key names.
 */
package unnamed;

import java.util.Hashtable;

final class CardData {
	String formatId;
	String maskedPan;
	String pan;
	String expiryDate;
	String cardholderName;
	String ksn;
	String serviceCode;
	String track1Length;
	String track2Length;
	String track3Length;
	String encTracks;
	String encTrack1;
	String encTrack2;
	String encTrack3;
	String partialTrack;
	String track1Status;
	String track2Status;
	String track3Status;
	String trackEncoding;
	String productType;

	private CardData(ReaderContext readerContext, byte[] data) {
		// Every field starts as an empty string, so a field that no branch reaches stays "" rather
		// than null; an unrecognised first byte leaves even formatId empty.
		this.formatId = "";
		this.maskedPan = "";
		this.pan = "";
		this.expiryDate = "";
		this.cardholderName = "";
		this.ksn = "";
		this.serviceCode = "";
		this.track1Length = "";
		this.track2Length = "";
		this.track3Length = "";
		this.encTracks = "";
		this.encTrack1 = "";
		this.encTrack2 = "";
		this.encTrack3 = "";
		this.partialTrack = "";
		this.track1Status = "";
		this.track2Status = "";
		this.track3Status = "";
		this.trackEncoding = "";
		this.productType = "";
		if (data.length == 0) {
			return;
		}
		if (data[0] == 0x16) {
			// formatId here is the decimal text of the byte, as in the 0x1C branch, while the
			// 0x54, 0x36 and 0x60 branches pass the byte to HexCodec.toHex instead.
			this.formatId = String.valueOf(data[0] & 0xFF);
			// 108 is 44 + 64, the end of the encrypted block read last, so every copy below stays
			// in bounds; a shorter buffer keeps only formatId.
			if (data.length < 108) {
				return;
			}
			// The byte at offset 1 is the total length the masked PAN is padded to; the number of
			// X characters is len minus the head and tail string lengths, e.g. len 16 with a
			// 4-character head and a 4-character tail inserts 8; if len is not larger, no X is
			// added.
			int len = data[1] & 0xFF;
			byte[] temp = new byte[2];
			System.arraycopy(data, 2, temp, 0, temp.length);
			String panHead = HexCodec.toHex(temp);
			temp = new byte[2];
			System.arraycopy(data, 4, temp, 0, temp.length);
			String panTail = HexCodec.toHex(temp);
			this.maskedPan = panHead;
			for (int s = 0; s < len - panHead.length() - panTail.length(); ++s) {
				this.maskedPan += "X";
			}
			this.maskedPan += panTail;
			temp = new byte[2];
			System.arraycopy(data, 6, temp, 0, temp.length);
			this.expiryDate = HexCodec.toHex(temp);
			temp = new byte[26];
			System.arraycopy(data, 8, temp, 0, temp.length);
			// The 26 bytes are decoded with the platform default charset; the cardholder name is
			// the text before the first '^', or all 26 characters when there is none.
			this.partialTrack = new String(temp);
			int sIndex = this.partialTrack.indexOf("^");
			if (sIndex >= 0) {
				this.cardholderName = this.partialTrack.substring(0, sIndex);
			} else {
				this.cardholderName = this.partialTrack;
			}

			// The KSN occupies bytes 34 to 43 and the encrypted track block bytes 44 to 107.
			temp = new byte[10];
			System.arraycopy(data, 34, temp, 0, temp.length);
			this.ksn = HexCodec.toHex(temp);
			temp = new byte[64];
			System.arraycopy(data, 44, temp, 0, temp.length);
			this.encTracks = HexCodec.toHex(temp);
		} else if (data[0] == 0x54) {
			this.formatId = HexCodec.toHex(data[0]);
			if (data.length < 3) {
				return;
			}
			// The bitmap byte at offset 2 says which fields follow, from bit 0x80 down to bit
			// 0x01, packed back to back; startIndex is the running read offset.
			int c = data[2];
			int startIndex = 3;
			byte[] temp;
			if ((c & 0x80) != 0) {
				// The PAN block is 6 bytes starting at offset 3: a length byte, a 3-byte head and
				// a 2-byte tail, masked the same way as the 0x16 layout.
				if (!fits(data, 3, 6)) {
					return;
				}
				int len = data[3] & 0xFF;
				startIndex = 4;
				temp = new byte[3];
				System.arraycopy(data, 4, temp, 0, temp.length);
				String panHead = HexCodec.toHex(temp);
				startIndex += temp.length;
				temp = new byte[2];
				System.arraycopy(data, startIndex, temp, 0, temp.length);
				String panTail = HexCodec.toHex(temp);
				startIndex += temp.length;
				this.maskedPan = panHead;
				for (int s = 0; s < len - panHead.length() - panTail.length(); ++s) {
					this.maskedPan += "X";
				}
				
				this.maskedPan += panTail;
			}
			if ((c & 0x40) != 0) {
				// Each later field checks the remaining room before copying; a failed check
				// returns at once, keeping the fields already read and leaving the rest empty.
				if (!fits(data, startIndex, 2)) {
					return;
				}
				temp = new byte[2];
				System.arraycopy(data, startIndex, temp, 0, temp.length);
				this.expiryDate = HexCodec.toHex(temp);
				startIndex += temp.length;
			}
			if ((c & 0x20) != 0) {
				if (!fits(data, startIndex, 26)) {
					return;
				}
				temp = new byte[26];
				System.arraycopy(data, startIndex, temp, 0, temp.length);
				this.cardholderName = new String(temp);
				startIndex += temp.length;
			}
			if ((c & 0x10) != 0) {
				if (!fits(data, startIndex, 10)) {
					return;
				}
				temp = new byte[10];
				System.arraycopy(data, startIndex, temp, 0, temp.length);
				this.ksn = HexCodec.toHex(temp);
				startIndex += temp.length;
			}
			if ((c & 8) != 0) {
				if (!fits(data, startIndex, 2)) {
					return;
				}
				temp = new byte[2];
				System.arraycopy(data, startIndex, temp, 0, temp.length);
				// The service code drops the first hex character of its 2 bytes.
				this.serviceCode = HexCodec.toHex(temp).substring(1);
				startIndex += temp.length;
			}
			if ((c & 4) != 0) {
				if (!fits(data, startIndex, 64)) {
					return;
				}
				temp = new byte[64];
				System.arraycopy(data, startIndex, temp, 0, temp.length);
				this.encTrack1 = HexCodec.toHex(temp);
				startIndex += temp.length;
			}
			if ((c & 2) != 0) {
				if (!fits(data, startIndex, 24)) {
					return;
				}
				temp = new byte[24];
				System.arraycopy(data, startIndex, temp, 0, temp.length);
				this.encTrack2 = HexCodec.toHex(temp);
				startIndex += temp.length;
			}
			if ((c & 1) != 0) {
				if (!fits(data, startIndex, 56)) {
					return;
				}
				temp = new byte[56];
				System.arraycopy(data, startIndex, temp, 0, temp.length);
				this.encTrack3 = HexCodec.toHex(temp);
				// Bit 0x01 is the last field of this layout, so parsing ends here.
				return;
			}
		} else if (data[0] == 0x36) {
			this.formatId = HexCodec.toHex(data[0]);
			// 167 is 47 + 120, the end of the encrypted track block.
			if (data.length < 167) {
				return;
			}
			int len = data[1] & 0xFF;
			byte[] temp = new byte[3];
			System.arraycopy(data, 2, temp, 0, temp.length);
			String panHead = HexCodec.toHex(temp);
			temp = new byte[2];
			System.arraycopy(data, 5, temp, 0, temp.length);
			String panTail = HexCodec.toHex(temp);

			this.maskedPan = panHead;
			for (int s = 0; s < len - panHead.length() - panTail.length(); ++s) {
				this.maskedPan += "X";
			}
			this.maskedPan += panTail;
			temp = new byte[2];
			System.arraycopy(data, 7, temp, 0, temp.length);
			this.expiryDate = HexCodec.toHex(temp);
			temp = new byte[26];
			System.arraycopy(data, 9, temp, 0, temp.length);
			this.cardholderName = new String(temp);

			temp = new byte[10];
			System.arraycopy(data, 35, temp, 0, temp.length);
			this.ksn = HexCodec.toHex(temp);
			int t1 = data[45] & 0xFF;
			int t2 = data[46] & 0xFF;
			// A length byte of 255 is reported as track length 0.
			if (t1 == 255) {
				t1 = 0;
			}
			if (t2 == 255) {
				t2 = 0;
			}
			this.track1Length = String.valueOf(t1);
			this.track2Length = String.valueOf(t2);
			temp = new byte[120];
			System.arraycopy(data, 47, temp, 0, temp.length);
			this.encTracks = HexCodec.toHex(temp);
		} else if (data[0] == 0x1C) {
			this.formatId = String.valueOf(data[0] & 0xFF);
			// 187 is 177 + 10, the end of the last block copied from the buffer.
			if (data.length < 187) {
				return;
			}
			int len = data[1] & 0xFF;
			byte[] temp = new byte[3];
			System.arraycopy(data, 2, temp, 0, temp.length);
			String panHead = HexCodec.toHex(temp);
			temp = new byte[2];
			System.arraycopy(data, 5, temp, 0, temp.length);
			String panTail = HexCodec.toHex(temp);

			this.maskedPan = panHead;
			for (int s = 0; s < len - panHead.length() - panTail.length(); ++s) {
				this.maskedPan += "X";
			}
			this.maskedPan += panTail;
			temp = new byte[2];
			System.arraycopy(data, 7, temp, 0, temp.length);
			this.expiryDate = HexCodec.toHex(temp);
			temp = new byte[26];
			System.arraycopy(data, 9, temp, 0, temp.length);
			this.cardholderName = new String(temp);

			temp = new byte[10];
			System.arraycopy(data, 35, temp, 0, temp.length);
			this.ksn = HexCodec.toHex(temp);
			// Bytes 45 and 46 are the track statuses, 47 and 48 the track lengths, and bytes 49 to
			// 168 the encrypted track block.
			this.track1Status = String.valueOf(data[45] & 0xFF);
			this.track2Status = String.valueOf(data[46] & 0xFF);
			this.track1Length = String.valueOf(data[47] & 0xFF);
			this.track2Length = String.valueOf(data[48] & 0xFF);
			temp = new byte[120];
			System.arraycopy(data, 49, temp, 0, temp.length);
			this.encTracks = HexCodec.toHex(temp);
			temp = new byte[8];
			System.arraycopy(data, 169, temp, 0, temp.length);
			HexCodec.toHex(temp);
			temp = new byte[10];
			System.arraycopy(data, 177, temp, 0, temp.length);
			HexCodec.toHex(temp);
		} else if (data[0] == 0x60) {
			this.formatId = HexCodec.toHex(data[0]);
			if (data.length < 8) {
				return;
			}
			// productType is byte 1 in decimal, and f is bytes 5 and 6 read big-endian as a flag
			// word; for example 0x86 then 0x40 gives 0x8640, which turns on bits 0x8000, 0x0400,
			// 0x0200 and 0x0040.
			int prodType = data[1] & 0xFF;
			this.productType = String.valueOf(prodType);
			int f = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
			// The payload takes data.length - 8 bytes starting at offset 7, so a 20-byte buffer
			// yields bytes 7 to 18.
			byte[] tlvPayload = new byte[data.length - 8];
			System.arraycopy(data, 7, tlvPayload, 0, tlvPayload.length);
			
			// The decryption key is assembled from fragments held by several classes.
			byte[] derivedKey = new byte[24];
			derivedKey[0] = (byte) (KeyConstants.keyB[0] ^ KeyPartA.value[0]);
			derivedKey[1] = (byte) (KeyConstants.keyB[1] ^ KeyPartA.value[1]);
			derivedKey[2] = (byte) (KeyConstants.keyB[2] ^ KeyPartA.value[2]);
			derivedKey[3] = (byte) (KeyConstants.keyB[3] ^ KeyPartA.value[3]);
			derivedKey[4] = (byte) (DataFrame.value[0] ^ KeyPartC.value[0]);
			derivedKey[5] = (byte) (DataFrame.value[1] ^ KeyPartC.value[1]);
			derivedKey[6] = (byte) (DataFrame.value[2] ^ KeyPartC.value[2]);
			derivedKey[7] = (byte) (DataFrame.value[3] ^ KeyPartC.value[3]);
			derivedKey[8] = (byte) (HexCodec.value[0] ^ ControlFrame.value[0]);
			derivedKey[9] = (byte) (HexCodec.value[1] ^ ControlFrame.value[1]);
			derivedKey[10] = (byte) (HexCodec.value[2] ^ ControlFrame.value[2]);
			derivedKey[11] = (byte) (HexCodec.value[3] ^ ControlFrame.value[3]);
			derivedKey[12] = (byte) (Checksum.value[0] ^ CryptoUtil.value[0]);
			derivedKey[13] = (byte) (Checksum.value[1] ^ CryptoUtil.value[1]);
			derivedKey[14] = (byte) (Checksum.value[2] ^ CryptoUtil.value[2]);
			derivedKey[15] = (byte) (Checksum.value[3] ^ CryptoUtil.value[3]);
			derivedKey[16] = (byte) (SessionLog.value[0] ^ ReaderContext.sessionKey[0]);
            derivedKey[17] = (byte) (SessionLog.value[1] ^ ReaderContext.sessionKey[1]);
            derivedKey[18] = (byte) (SessionLog.value[2] ^ ReaderContext.sessionKey[2]);
            derivedKey[19] = (byte) (SessionLog.value[3] ^ ReaderContext.sessionKey[3]);
            derivedKey[20] = (byte) (Frame.value[0] ^ ReaderController.magicBytes[0]);
            derivedKey[21] = (byte) (Frame.value[1] ^ ReaderController.magicBytes[1]);
            derivedKey[22] = (byte) (Frame.value[2] ^ ReaderController.magicBytes[2]);
            derivedKey[23] = (byte) (Frame.value[3] ^ ReaderController.magicBytes[3]);
			byte[] decrypted = CryptoUtil.transform(tlvPayload, derivedKey);
			// An empty decryption result is reported with the same CRC_ERROR as a checksum
			// mismatch, and no field past productType is set.
			if (decrypted.length == 0) {
				readerContext.controller.notifyError(ErrorCode.CRC_ERROR);
				return;
			}
			
			int chk = 0;
			// The checksum is computed over every decrypted byte except the last and compared with
			// that last byte; on a mismatch only formatId and productType stay filled.
			byte[] temp = new byte[decrypted.length - 1];
			System.arraycopy(decrypted, 0, temp, 0, temp.length);
			chk = Checksum.compute(temp);
			
			if (chk != decrypted[decrypted.length - 1]) {
				readerContext.controller.notifyError(ErrorCode.CRC_ERROR);
			} else {
				int startIndex = 0;
				byte H1 = 0;
				int f2 = 0;
				// Fields follow the flag word from bit 0x8000 down to 0x0040. The optional 2-byte
				// header puts a selector in its top three bits and the encoding in bit 0x10; e.g.
				// 0x4010 gives H1 = 2 and BCD.
				if ((f & 0x8000) != 0) {
					if (!fits(decrypted, 0, 2)) {
						return;
					}
					f2 = ((decrypted[0] & 0xFF) << 8) | (decrypted[1] & 0xFF);
					H1 = (byte) ((f2 >>> 13) & 0x07);
					if ((f2 & 0x10) == 0) {
						this.trackEncoding = "ASCII";
					} else {
						this.trackEncoding = "BCD";
					}
					startIndex += 2;
				}
				
				String tmp = null;
				int b = 0x00;
				if ((f & 0x4000) != 0) {
					if (!fits(decrypted, startIndex, 6)) {
						return;
					}
					// The PAN block is a length byte b, a 3-byte head and a 2-byte tail; a head
					// ending in "ff" is cut to its first 4 characters before the X fill, which
					// counts from b.
					b = decrypted[startIndex] & 0xFF;
					temp = new byte[3];
					System.arraycopy(decrypted, startIndex + 1, temp, 0, temp.length);
					tmp = HexCodec.toHex(temp);
					if (tmp.endsWith("ff")) {
						tmp = tmp.substring(0, 4);
					}
					temp = new byte[2];
					System.arraycopy(decrypted, startIndex + 4, temp, 0, temp.length);
					String panTail = HexCodec.toHex(temp);
					this.maskedPan = tmp;
					for (int s = 0; s < b - tmp.length() - panTail.length(); ++s) {
						this.maskedPan += "X";
					}
					this.maskedPan += panTail;
					startIndex += 6;
				}
				
				if ((f & 0x2000) != 0) {
					if (!fits(decrypted, startIndex, 2)) {
						return;
					}
					temp = new byte[2];
					System.arraycopy(decrypted, startIndex, temp, 0, temp.length);
					this.expiryDate = HexCodec.toHex(temp);
					startIndex += 2;
				}
				if ((f & 0x1000) != 0) {
					if (!fits(decrypted, startIndex, 26)) {
						return;
					}
					temp = new byte[26];
					System.arraycopy(decrypted, startIndex, temp, 0, temp.length);
					this.cardholderName = new String(temp);
					startIndex += 26;
				}
				if ((f & 0x0800) != 0) {
					if (!fits(decrypted, startIndex, 2)) {
						return;
					}
					temp = new byte[2];
					System.arraycopy(decrypted, startIndex, temp, 0, temp.length);
					tmp = HexCodec.toHex(temp);
					// Only characters 1 to 3 of the 4-character hex form are kept as the service
					// code.
					this.serviceCode = tmp.substring(1, 4);
					startIndex += temp.length;
				}
				if ((f & 0x0400) != 0) {
					if (!fits(decrypted, startIndex, 1)) {
						return;
					}
					b = decrypted[startIndex] & 0xFF;
					// The KSN is b digits packed two per byte, so b = 15 reads ceil(7.5) = 8 bytes
					// and keeps the first 15 characters; b = 0 reads nothing and gives an empty
					// KSN.
					temp = new byte[(int) Math.ceil(((double) b) / 2)];
					if (!fits(decrypted, startIndex + 1, temp.length)) {
						return;
					}
					System.arraycopy(decrypted, startIndex + 1, temp, 0, temp.length);
					this.ksn = HexCodec.toHex(temp).substring(0, b);
					startIndex += 1 + temp.length;
				}
				if ((f & 0x0200) != 0) {
					// Track 1 is a length byte followed by 80 encrypted bytes, 81 in all.
					if (!fits(decrypted, startIndex, 81)) {
						return;
					}
					this.track1Length = String.valueOf(decrypted[startIndex] & 0xFF);
					temp = new byte[80];
					System.arraycopy(decrypted, startIndex + 1, temp, 0, temp.length);
					this.encTrack1 = HexCodec.toHex(temp);
					startIndex += 81;
				}
				if ((f & 0x0100) != 0) {
					if (!fits(decrypted, startIndex, 1)) {
						return;
					}
					this.track2Length = String.valueOf(decrypted[startIndex] & 0xFF);
					int t4;
					// The track 2 block is 48 bytes when the header selector H1 is 2 and 40
					// otherwise; H1 stays 0 when bit 0x8000 is off, so 40 is used then.
					if (H1 == 2) {
						t4 = 48;
					} else {
						t4 = 40;
					}
					if (!fits(decrypted, startIndex + 1, t4)) {
						return;
					}
					temp = new byte[t4];
					System.arraycopy(decrypted, startIndex + 1, temp, 0, temp.length);
					this.encTrack2 = HexCodec.toHex(temp);
					startIndex += 1 + t4;
				}
				if ((f & 0x0080) != 0) {
					// Track 3 is a length byte followed by 112 encrypted bytes, 113 in all.
					if (!fits(decrypted, startIndex, 113)) {
						return;
					}
					this.track3Length = String.valueOf(decrypted[startIndex] & 0xFF);
					temp = new byte[112];
					System.arraycopy(decrypted, startIndex + 1, temp, 0, temp.length);
					this.encTrack3 = HexCodec.toHex(temp);
					startIndex += 113;
				}
				if ((f & 0x0040) != 0) {
					if (!fits(decrypted, startIndex, 11)) {
						return;
					}
					// The clear PAN is a length byte b and 10 bytes; Math.min keeps the substring
					// in range when b exceeds the hex length.
					b = decrypted[startIndex] & 0xFF;
					temp = new byte[10];
					System.arraycopy(decrypted, startIndex + 1, temp, 0, temp.length);
					String panHex = HexCodec.toHex(temp);
					this.pan = panHex.substring(0, Math.min(b, panHex.length()));
					return;
				}
			}
		}
	}

	/**
	 * Written as offset <= buf.length - length so that offset + length is never computed and
	 * cannot overflow; with a 10-byte buffer, offset 8 and length 2 fit, length 3 does not.
	 */
	private static boolean fits(byte[] buf, int offset, int length) {
		return offset >= 0 && length >= 0 && offset <= buf.length - length;
	}

	CardData(ReaderContext readerContext, byte[] data, byte marker) {
		this(readerContext, data);
	}

	/**
	 * Hashtable rejects null values, so this depends on the constructor's empty-string defaults
	 * for fields the layout did not set. The last four keys are always empty, and SessionLog.log()
	 * runs on every conversion before the table is returned.
	 */
	static Hashtable toHashtable(CardData cardData) {
		Hashtable hashtable = new Hashtable<>();
		hashtable.put("formatID", cardData.formatId);
		hashtable.put("maskedPAN", cardData.maskedPan);
		hashtable.put("PAN", cardData.pan);
		hashtable.put("expiryDate", cardData.expiryDate);
		hashtable.put("cardholderName", cardData.cardholderName);
		hashtable.put("ksn", cardData.ksn);
		hashtable.put("serviceCode", cardData.serviceCode);
		hashtable.put("track1Length", cardData.track1Length);
		hashtable.put("track2Length", cardData.track2Length);
		hashtable.put("track3Length", cardData.track3Length);
		hashtable.put("encTracks", cardData.encTracks);
		hashtable.put("encTrack1", cardData.encTrack1);
		hashtable.put("encTrack2", cardData.encTrack2);
		hashtable.put("encTrack3", cardData.encTrack3);
		hashtable.put("partialTrack", cardData.partialTrack);
		hashtable.put("track1Status", cardData.track1Status);
		hashtable.put("track2Status", cardData.track2Status);
		hashtable.put("track3Status", cardData.track3Status);
		hashtable.put("trackEncoding", cardData.trackEncoding);
		hashtable.put("productType", cardData.productType);
		hashtable.put("finalMessage", "");
		hashtable.put("randomNumber", "");
		hashtable.put("encWorkingKey", "");
		hashtable.put("mac", "");
		SessionLog.log();
		return hashtable;
	}
}
