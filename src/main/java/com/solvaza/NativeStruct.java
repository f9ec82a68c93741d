/*
 * Enums that pair each named option with a fixed int code for passing quality, audio codec, video
 * codec, encode strategy and recorder setting keys as plain integers; in every enum here each code
 * equals the constant's ordinal.
 */
package com.solvaza;

public class NativeStruct {
	public enum QuQualityValue {
		Super(0),
		High(1),
		Meidan(2),
		Low(3),
		Poor(4),
		ExtraPoor(5);
		
		QuQualityValue(int val)
		{
			this.value = val;
		}
		
		public int getValue() {
			return this.value;
		}
		
		int value;
	}
	
	public enum QuAudioCodecIdValue {
		SoftAAC(0),
		HardwareAAC(1),
		PCM(2);
		QuAudioCodecIdValue(int val)
		{
			value = val;
		}
		
		public int getValue() {
		  return this.value;	
		}
		
		int value;
	}
	
	public enum QuVideoCodecIdValue {
		ALIVC_CODEC_H264_HARDWARE(0),
		ALIVC_CODEC_H264_OPENH264(1),
		ALIVC_CODEC_H264_FFMPEG(2);
		
		QuVideoCodecIdValue(int val)
		{
			value = val;
		}
		
		public int getValue()
		{
			return this.value;
		}
		
		int value;
	}
	
	/**
	 * Unlike the other enums this one has no getValue, so its code is reachable only through the
	 * package-private value field.
	 */
	public enum QuEncodeStrategy {
		HIGHQ_HIGHE(0),
		HIGHQ_HIGHC(1),
		HIGH_BIT_CONTROL(2);

		QuEncodeStrategy(int val) {
			this.value = val;
		}
		
		int value;
	}

	/**
	 * Codes 0 to 11 name video settings and 12 to 16 audio settings, numbered without gaps in
	 * declaration order.
	 */
	public enum QuRecorderKey {
		VideoCodecIdKey(0),
		VideoWidthKey(1),
		VideoHeightKey(2),
		VideoFormatKey(3),
		VideoStrategyKey(4),
		VideoQualityKey(5),
		VideoGopSizeKey(6),
		VideoBpsKey(7),
		VideoFpsKey(8),
		VideoAlignKey(9),
		VideoRotateKey(10),
		VideoCrfKey(11),

		AudioCodecIdKey(12),
		AudioSampleRateKey(13),
		AudioChannelsKey(14),
		AudioFormatKey(15),
		AudioBitRateKey(16);

		QuRecorderKey(int val)
		{
			value = val;
		}
		public int getValue() {
			return this.value;
		}

		int value;
	}
}
