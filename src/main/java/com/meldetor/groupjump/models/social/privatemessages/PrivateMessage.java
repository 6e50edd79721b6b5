/*
 * A BaseMessage extended with attachments, a message-thread id and a read/unread status, made
 * parcelable so it can pass between Android components. writeToParcel appends these three fields
 * after the BaseMessage fields, and the Parcel constructor reads them back in the same order after
 * super(in). CREATOR routes unmarshalling to that constructor. The status travels as its ordinal,
 * with -1 standing for null.
 */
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

	public void setMessageThreadId(String messageThreadId) {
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
		// Written with writeList, so each Attachment must be a type Parcel can write; the reader
		// needs Attachment's class loader to rebuild them.
		out.writeList(attachments);
		out.writeString(messageThreadId);
		out.writeInt(status != null ? status.ordinal() : -1);
	}
	
	/**
	 * Must mirror writeToParcel field for field, since reading out of order would misassign every
	 * later value.
	 */
	public PrivateMessage(Parcel in)
	{
		// Call parents method
    	super(in);
    	
		//Read in attachments
    	attachments = in.readArrayList(Attachment.class.getClassLoader());
    	messageThreadId = in.readString();
    	// A null status was written as -1 and reads back as null.
    	int statusIndex = in.readInt();
    	status = statusIndex >= 0 ? PrivateMessageStatus.values()[statusIndex] : null;
	}
}
