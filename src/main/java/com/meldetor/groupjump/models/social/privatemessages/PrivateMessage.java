package com.meldetor.groupjump.models.social.privatemessages;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldetor.groupjump.models.social.BaseMessage;
import com.meldetor.groupjump.models.social.groups.Attachment;

import java.util.ArrayList;

// ================================
// A PrivateMessage represents a message
// sent between users
// ================================

public class PrivateMessage extends BaseMessage {
	// ===========================
	// Enumerations
	// ===========================
	public static enum PrivateMessageStatus {
		read, 										// Message has been read
		unread 										// Message has not been read
	}
	
	// ===========================
	// Attributes
	// ===========================
	private ArrayList<Attachment> attachments;
	private String messageThreadId;
	private PrivateMessageStatus status;
	
	// ===========================
	// Services
	// ===========================
	// Constructors
	public PrivateMessage() {
		super();
	}

	// Getters and setters
	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(ArrayList<Attachment> attachments) {
		this.attachments = attachments;
	}

	public String getMessageThreadId() {
		return messageThreadId;
	}

	/**
	 * This setter name is spelled as written; callers must use this name.
	 */
	public void setMessaeThreadId(String messageThreadId) {
		this.messageThreadId = messageThreadId;
	}

	public PrivateMessageStatus getStatus() {
		return status;
	}

	public void setStatus(PrivateMessageStatus status) {
		this.status = status;
	}
	
	// Private message creator
    public static final Parcelable.Creator<PrivateMessage> CREATOR = new Parcelable.Creator<PrivateMessage>() {
    	@Override
        public PrivateMessage createFromParcel(Parcel in) {
            return new PrivateMessage(in);
        }

        @Override
        public PrivateMessage[] newArray(int size) {
            return new PrivateMessage[size];
        }
    };
	
	// ==========================================
	// Parcelable
	// ==========================================
    @Override
	public void writeToParcel(Parcel out, int flags) 
	{
		// Call parents method
		super.writeToParcel(out, flags);
		if (attachments != null)
			out.writeList(attachments);
		if (messageThreadId != null)
			out.writeString(messageThreadId);
		if (status != null)
			out.writeInt(status.ordinal());
	}
	
	/**
	 * Fields are read after the BaseMessage fields, in the same order they are written.
	 */
	public PrivateMessage(Parcel in)
	{
		// Call parents method
    	super(in);
    	
		//Read in attachments
    	if (attachments != null)
    		in.readList(attachments, Attachment.class.getClassLoader());
    	messageThreadId = in.readString();
    	// The ordinal is used directly as an array index, so a value outside 0 to 1 throws.
    	status = PrivateMessageStatus.values()[in.readInt()];
	}
}
