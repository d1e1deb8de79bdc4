/*
 * Holds one chat entry: whether it was received, an int type code, message text, a timestamp
 * string and optional image bytes, all readable and replaceable through plain accessors.
 */
package com.zendaza.argo.Model;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChatContent
{
	/**
	 * Codes 10 to 14 label content kinds and 15 to 17 direct-call outcomes; type is a plain int,
	 * so nothing limits it to these values.
	 */
	public static final int TYPE_CHAT_MESSAGE = 10;
	public static final int TYPE_IMAGE_CONTENT = 11;
	public static final int TYPE_VIDEO_CONTENT = 12;
	public static final int TYPE_AUDIO_CONTENT = 13;
	public static final int TYPE_FILE_CONTENT = 14;

	public static final int TYPE_DIRECT_CALL_CANCEL = 15;
	public static final int TYPE_DIRECT_CALL_REJECT = 16;
	public static final int TYPE_DIRECT_CALL_SUCCESS = 17;

	public static final String TRANSLATE_SEPERATOR = "\u11A0";

	private boolean isRecved;
	private String msg;
	private String time;
	private int type;

	private byte[] image;

	public byte[] getImage()
	{
		return image;
	}

	public String getMsg()
	{
		return msg;
	}

	public String getTime()
	{
		return time;
	}

	public int getType()
	{
		return type;
	}

	public boolean isRecved()
	{
		return isRecved;
	}

	public void setImage(byte[] image)
	{
		this.image = image;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

	public void setRecved(boolean isRecved)
	{
		this.isRecved = isRecved;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	@Override
	public String toString()
	{
		// The image bytes are not included, only msg, time, type and isRecved.
		return "ChatContent{" + "msg='" + msg + '\'' + ", time='" + time + '\'' + ", type=" + type + ", isRecved=" + isRecved + '}';
	}

	public ChatContent()
	{
		super();
	}

	/**
	 * Stamps time with the current moment in the default time zone, in yyyy-MM-dd HH:mm:ss.SSS
	 * form, so a message made at 9:05:03.007 PM ends in 21:05:03.007.
	 */
	public ChatContent(boolean isRecved, int type, String msg)
	{
		super();
		this.isRecved = isRecved;
		this.type = type;
		this.msg = msg;
		Calendar calendar = Calendar.getInstance();
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(calendar.getTime());
	}

	/**
	 * Takes the caller's time string unchanged; no format is checked here.
	 */
	public ChatContent(boolean isRecved, int type, String msg, String time)
	{
		super();
		this.isRecved = isRecved;
		this.msg = msg;
		this.time = time;
		this.type = type;
	}
}
