/*
 * A User extended with a member type and a JumperRole, made parcelable so it can pass between
 * Android components. writeToParcel writes the User fields, then the member type, then the role's
 * ordinal or -1. The Parcel constructor reads them in that same order, and the role's own creator
 * turns -1 back into null. JumperRole.fromName maps a text to a role by exact, case-sensitive
 * name.
 */
package com.meldetor.groupjump.models.social.groups;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldetor.groupjump.models.social.User;

public class Jumper extends User {
	// ========================
	// Enumerations
	// ========================
	public static enum JumperRole implements Parcelable {
		member,
		administrator,
		owner;
		
		/** The role named by the text, or null for a text that names no role. */
		public static JumperRole fromName(String name) {
			// Exact match on the constant name: "Owner" or null gives null, and only "owner" gives
			// owner.
			for (JumperRole role : values()) {
				if (role.name().equals(name))
					return role;
			}
			return null;
		}
		
        public static final Parcelable.Creator<JumperRole> CREATOR = new Creator<JumperRole>() {

            @Override
            public JumperRole createFromParcel(Parcel in) {
                int index = in.readInt();
                // An index outside 0 to 2, such as the -1 that Jumper writes for a null role,
                // reads back as null.
                return index >= 0 && index < JumperRole.values().length 
                        ? JumperRole.values()[index] 
                        : null;
            }

            @Override
            public JumperRole[] newArray(int size) {
                return new JumperRole[size];
            }
        };
        
		public int describeContents() {
			return 0;
		}
		
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(this.ordinal());
		}
	};
	
	// ==============================
	// Attributes
	// ==============================
	private String memberType;
	private JumperRole role;
	
	// ===============================
	// Constructors
	// ===============================
	public Jumper() {
		super();
	}
	
	public Jumper(Parcel in) {
		super(in);
		memberType = in.readString();
		// Reads the int written by writeToParcel, whether that is a role ordinal or -1.
		role = JumperRole.CREATOR.createFromParcel(in);
	}
	
	// =======================
	// Services
	// =======================
	public String getMemberType() {
		return memberType;
	}
	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}
	
	public JumperRole getRole() {
		return role;
	}
	public void setRole(JumperRole role) {
		this.role = role;
	}	
	
    public static final Parcelable.Creator<Jumper> CREATOR = new Creator<Jumper>() {
        public Jumper createFromParcel(Parcel in) {
            return new Jumper(in);
        }

        public Jumper[] newArray(int size) {
            return new Jumper[size];
        }
    };
	    
	// Parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The User fields go first, then the member type and the role; a null role is written as -1,
	 * which reads back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(memberType);
		if (role != null)
			role.writeToParcel(dest, flags);
		else
			dest.writeInt(-1);
	}
}
