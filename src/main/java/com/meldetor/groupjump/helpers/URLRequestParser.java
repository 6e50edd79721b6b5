/*
 * Turns Gson-decoded JSON maps, where objects arrive as StringMap, arrays as ArrayList and numbers
 * as Double, into the app's model objects by calling their setters. Each parse method takes a map
 * and an already-created target and fills it in place; most return without touching the target
 * when the map or target is null or the map is empty. Nested payloads are handed to the other
 * parse methods: a post pulls in a jumper, group, likes, attachments and comments, and a comment
 * pulls in a jumper, likes and attachments. State shared through AppNetworkManager.sharedInstance
 * drives several results: the access token stored by parseLoginResultInfo is later appended to
 * attachment links, and the current user decides delete rights and the "you" liker, so login and
 * user data should be in place before content is parsed. Flow feeds and notifications read a
 * "type" string and dispatch to the matching parser.
 */
package com.meldetor.groupjump.helpers;

import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.ads.AdvertisementFeed;
import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.models.cards.ContactCard.ContactStatus;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.cards.MembershipCard.Company;
import com.meldetor.groupjump.models.social.BaseNotification;
import com.meldetor.groupjump.models.social.FlowFeedType;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Attachment;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Group.GroupRestriction;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Jumper.JumperRole;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage.PrivateMessageStatus;
import com.meldetor.groupjump.models.social.updates.Update;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Single-constant enum used as a singleton; it declares no fields, so all parsing state lives in
 * the targets and in AppNetworkManager.
 */
public enum URLRequestParser {
	sharedInstance;
	
	/**
	 * Stores the token on the network manager only when "access_token" is present and non-null; a
	 * non-string value fails the cast. Later calls to parseAttachmentInfo read this token to build
	 * attachment URLs, so this must run before attachments are parsed for their links to carry it.
	 */
	public void parseLoginResultInfo(StringMap<?> info) {
		if(info == null || info.size() == 0)
			return;
		
		if(info.containsKey("access_token")) { //access token
			Object record = info.get("access_token");
			if(record != null)
				AppNetworkManager.sharedInstance.setAccessToken((String)record);
		}
	}
	
	/**
	 * The five plain fields are copied without a containsKey check, so a missing key passes null
	 * to the setter and clears any earlier value. Avatar and cover come from the nested
	 * images.avatar.link and images.cover.link, and the posting restriction comes from
	 * restrictions.members.
	 */
	public void parseGroupInfo(StringMap<?> info, Group group) {
		if(info == null || info.size() == 0 || group == null)
			return;
		
		group.setId((String)info.get("id"));
		group.setUrl((String)info.get("url"));
		group.setDescription((String)info.get("description"));
		group.setAccessType((String)info.get("accessType"));
		group.setName((String)info.get("name"));
		
		if(info.get("images") != null && info.get("images").getClass() == StringMap.class) {
			StringMap<?> imagesInfo = (StringMap<?>)info.get("images");
			if(imagesInfo != null && imagesInfo.size() > 0) {
				if(imagesInfo.get("avatar") != null && imagesInfo.get("avatar").getClass() == StringMap.class) {
					StringMap<?> avatarInfo = (StringMap<?>)imagesInfo.get("avatar");
					if(avatarInfo != null && avatarInfo.size() > 0) {
						group.setAvatar((String)avatarInfo.get("link"));
					}
				}
				if(imagesInfo.get("cover") != null && imagesInfo.get("cover").getClass() == StringMap.class) {
					StringMap<?> coverInfo = (StringMap<?>)imagesInfo.get("cover");
					if(coverInfo != null && coverInfo.size() > 0) {
						group.setCover((String)coverInfo.get("link"));
					}
				}
			}	
		}
		
		if(info.containsKey("restrictions")) {
			Object temp = info.get("restrictions");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> restrictions = (StringMap<?>)temp;
				if(restrictions.size() > 0) {
					if(restrictions.containsKey("members")) {
						temp = restrictions.get("members");
						if(temp != null && temp.getClass() == Double.class) {
							Double record = (Double)temp;
							// The permissive restriction is set first as the default, so any
							// members code other than 1 or 2 (for example 0 or 3) leaves members
							// able to post and comment.
							group.setRestriction(GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT);
							
							// Codes arrive as Double and are compared after intValue, which
							// truncates: 2.0 gives 2 and selects comment-only, and 1.9 would give
							// 1 and select view-only.
							if(record.intValue() == 1) {
								group.setRestriction(GroupRestriction.MEMBERS_CAN_VIEW_ONLY);
							}else if(record.intValue() == 2){
								group.setRestriction(GroupRestriction.MEMBERS_CAN_COMMENT_ONLY);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Builds a whole post, including its nested objects. Order matters: "jumper" is parsed before
	 * "user" so the role check can see the poster, and the user block sets post.userCanDelete
	 * before the comments loop copies that flag onto each comment.
	 */
	public void parsePostInfo(StringMap<?> info, Post post) {
		if(info == null || info.size() == 0 || post == null)
			return;
		
		// The id is copied unconditionally, so a missing "id" sets null.
		post.setId((String)info.get("id"));
		
		if(info.containsKey("message")) {
			Object temp = info.get("message");
			if(temp != null && temp.getClass() == String.class) {
				String record = (String)temp;
				// Message text goes through AppUtils.cleanText before it is stored; non-string
				// messages are ignored.
				post.setMessage(AppUtils.sharedInstance.cleanText(record));
			}
		}
		if(info.containsKey("date")) {
			Object temp = info.get("date");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> dateInfo = (StringMap<?>)temp;
				if(dateInfo != null && dateInfo.size() > 0) {
					if(dateInfo.containsKey("created")) {
						temp = dateInfo.get("created");
						if(temp != null && temp.getClass() == String.class) {
							String record = (String)temp;
							try {
								// The post date lives at date.created, unlike comments, which use
								// a flat "createDate". On a ParseException the trace is printed
								// and the date stays unset, and a null result is also ignored.
								record = AppUtils.sharedInstance.makeReadableTimeFormat(record);
								if(record != null)
									post.setDate(record);
							} catch (ParseException e) {
								e.printStackTrace();
							}	
						}
					}
				}	
			}
		}
		if(info.containsKey("pageId")) {
			Object temp = info.get("pageId");
			if(temp != null) {
				// pageId arrives as a Double. BigDecimal.valueOf works from Double.toString, so
				// toPlainString removes exponent notation for large ids: 12345678.0 (printed as
				// 1.2345678E7) becomes "12345678", while a small value such as 5.0 stays "5.0".
				Double record = (Double)temp;
				post.setPageId(BigDecimal.valueOf(record).toPlainString());
			}
		}
		
		if(info.get("jumper") != null && info.get("jumper").getClass() == StringMap.class) {
			StringMap<?> jumperInfo = (StringMap<?>)info.get("jumper");
			if(jumperInfo != null && jumperInfo.size() > 0) {
				Jumper jumper = new Jumper();
				sharedInstance.parseJumperInfo(jumperInfo, jumper);		
				post.setJumper(jumper);
			}	
		}
		
		if(info.get("user") != null && info.get("user").getClass() == StringMap.class) {
			StringMap<?> user = (StringMap<?>)info.get("user");
			if(user != null && user.size() > 0) {
				if(post.getJumper() != null) { //check for the user role
					String temp = (String)user.get("memberType");
					
					if(temp != null) {
						// The memberType string must match a JumperRole constant name exactly. The
						// role is only set when the post already has a jumper, so the order
						// matters: "jumper" is parsed before "user". Any other text leaves the role
						// unset.
						post.setUserRole(JumperRole.fromName(temp));	
						// Delete rights apply when the user map's memberType is administrator or
						// owner, or when the logged-in user's id equals the post jumper's id.
						// Otherwise they are false; with no logged-in user, a plain member is also
						// refused.
						if(user.get("memberType").equals("administrator") || user.get("memberType").equals("owner")) {
							post.userCanDelete = true;
						}else if(AppNetworkManager.sharedInstance.getUser() != null && 
								AppNetworkManager.sharedInstance.getUser().getId().equals(post.getJumper().getId())){
							post.userCanDelete = true;
						}else {
							post.userCanDelete = false;
						}
					}else {//default
						// A user map without memberType falls back to the member role with no
						// delete rights.
						post.setUserRole(JumperRole.member);
						post.userCanDelete = false;
					}
				}						
			}
		}
		
		if(info.get("jumpsite") != null && info.get("jumpsite").getClass() == StringMap.class) {
			StringMap<?> groupInfo = (StringMap<?>)info.get("jumpsite");
			if(groupInfo != null && groupInfo.size() > 0) {
				Group group = new Group();
				sharedInstance.parseGroupInfo(groupInfo, group);		
				post.setGroup(group);
			}	
		}
		if(info.get("like") != null && info.get("like").getClass() == StringMap.class) {
			StringMap<?> likeInfo = (StringMap<?>)info.get("like");
			if(likeInfo != null && likeInfo.size() > 0) {
				// The list is presized to the number of keys in the like map and then filled by
				// parseLikeInfo, which may also insert the current user first.
				post.setLikes(new ArrayList<Jumper>(likeInfo.size()));
				sharedInstance.parseLikeInfo(likeInfo, post.getLikes());			
			}
		}
		// Attachments can come in two shapes: wrapped as "attachments": {"attachment": [...]} or
		// as a bare "attachment": [...]. The bare form is read only when "attachments" is absent
		// or null, so when both are present the wrapped one wins.
		if(info.get("attachments") != null) {
			if(info.get("attachments").getClass() == StringMap.class) {
				StringMap<?> object = (StringMap<?>)info.get("attachments");
				if(object != null && object.size() > 0) {
					if(object.get("attachment") != null && object.get("attachment").getClass() == ArrayList.class) {
						ArrayList<?> array = (ArrayList<?>)object.get("attachment");
						if(array != null && array.size() > 0) {
							post.setAttachments(new ArrayList<Attachment>(array.size()));
							// Null, non-map and empty entries are skipped, so the list can end up
							// shorter than the presized capacity or even empty.
							for(Object temp : array) {
								if(temp != null && temp.getClass() == StringMap.class) {
									StringMap<?> attachmentInfo = (StringMap<?>)temp;
									if(attachmentInfo != null && attachmentInfo.size() > 0) {
										Attachment attachment = new Attachment();
										sharedInstance.parseAttachmentInfo(attachmentInfo, attachment);		
										post.getAttachments().add(attachment);										
									}								
								}
							}
						}
					}
				}							
			}
		}else if(info.containsKey("attachment")) {
			Object temp = info.get("attachment");
			if(temp.getClass() == ArrayList.class) {
				ArrayList<?> array = (ArrayList<?>)temp;
				if(array != null && array.size() > 0) {
					post.setAttachments(new ArrayList<Attachment>(array.size()));
					for(Object attachments : array) {
						if(attachments != null && attachments.getClass() == StringMap.class) {
							StringMap<?> attachmentInfo = (StringMap<?>)attachments;
							if(attachmentInfo != null && attachmentInfo.size() > 0) {
								Attachment attachment = new Attachment();
								sharedInstance.parseAttachmentInfo(attachmentInfo, attachment);		
								post.getAttachments().add(attachment);										
							}								
						}
					}
				}
			}
		}
		// The total can be a numeric string or a Double: "12" and 12.0 both give 12. This total is
		// kept apart from the comments list parsed below. A string that is not an integer makes
		// Integer.parseInt throw NumberFormatException out of the method.
		if(info.containsKey("commentCounter")) {
			Object temp = info.get("commentCounter");
			if(temp != null) {
				
				if(temp.getClass() == String.class) {
					String record = (String)temp;
					post.setActualTotalComments(Integer.parseInt(record));
				}else if(temp.getClass() == Double.class){
					Double record = (Double)temp;
					post.setActualTotalComments(record.intValue());
				}
			}
		}
		// Comments are read only from the wrapped form comments.comment, an array of comment maps.
		if(info.get("comments") != null && info.get("comments").getClass() == StringMap.class) {
			StringMap<?> object = (StringMap<?>)info.get("comments");
			if(object != null && object.size() > 0) {
				if(object.get("comment") != null && object.get("comment").getClass() == ArrayList.class) {
					ArrayList<?> array = (ArrayList<?>)object.get("comment");
					if(array != null && array.size() > 0) {
						post.setComments(new ArrayList<Comment>(array.size()));
						for(Object temp : array) {
							if(temp != null && temp.getClass() == StringMap.class) {
								StringMap<?> commentInfo = (StringMap<?>)temp;
								if(commentInfo != null && commentInfo.size() > 0) {
									Comment comment = new Comment();
									// The back-reference is set before parsing, so each comment
									// already points at its post while parseCommentInfo fills it
									// in.
									comment.setPost(post);
									sharedInstance.parseCommentInfo(commentInfo, comment);		
									post.getComments().add(comment);
									
									// A post the user may delete makes every one of its comments
									// deletable. This only ever raises the flag, so a comment
									// already marked as the user's own (set inside
									// parseCommentInfo) stays deletable.
									if(post.userCanDelete) {
										comment.userCanDelete = true;
									}									
								}								
							}
						}
					}
				}
			}					
		}				
	}
	
	/**
	 * Fills a Jumper from either a full profile or a short reference. It is used for post,
	 * comment, update, message, card and notification authors and for each liker.
	 */
	public void parseJumperInfo(StringMap<?> info, Jumper jumper) {
		if(info == null || info.size() == 0 || jumper == null)
			return;
		
		// The id is taken from "id" when that key exists, even with a null value, and "jumperId"
		// is only consulted when "id" is absent.
		if(info.containsKey("id")) {
			jumper.setId((String)info.get("id"));
		}else if(info.containsKey("jumperId")) {
			jumper.setId((String)info.get("jumperId"));
		}
		
		jumper.setUserName((String)info.get("userName"));
		jumper.setFirstName((String)info.get("firstName"));
		jumper.setMiddleName((String)info.get("middleName"));
		jumper.setLastName((String)info.get("lastName"));
		jumper.setEmail((String)info.get("email"));
		// fullName is always rebuilt from the first and last names just set. String.format renders
		// a missing part as the text null, so firstName "Ana" with no lastName gives "Ana null".
		jumper.setFullName(String.format("%s %s", jumper.getFirstName(), jumper.getLastName()));
		
		if(info.containsKey("avatar")) {
			// A flat "avatar" string is applied first; the images blocks below run afterwards and
			// replace it whenever images.avatar is a map.
			jumper.setAvatar((String)info.get("avatar"));
		}			
		// Sets the avatar only when images.avatar.link is a String.
		if(info.get("images") != null && info.get("images").getClass() == StringMap.class) {
			StringMap<?> images = (StringMap<?>)info.get("images");
			if(images.get("avatar") != null && images.get("avatar").getClass() == StringMap.class) {
				StringMap<?> rawAvatar = (StringMap<?>)images.get("avatar");
				if(rawAvatar.containsKey("link")) {
					Object avatar = rawAvatar.get("link");
					if(avatar != null && avatar.getClass() == String.class)
						jumper.setAvatar((String)avatar);
				}
			}
		}
		// Reads the same images map again: it sets the avatar from images.avatar.link whenever
		// that map is non-empty, and sets the cover from images.cover.link, which no other block
		// in this method reads.
		if(info.get("images") != null && info.get("images").getClass() == StringMap.class) {
			StringMap<?> imagesInfo = (StringMap<?>)info.get("images");
			if(imagesInfo != null && imagesInfo.size() > 0) {
				if(imagesInfo.get("avatar") != null && imagesInfo.get("avatar").getClass() == StringMap.class) {
					StringMap<?> avatarInfo = (StringMap<?>)imagesInfo.get("avatar");
					if(avatarInfo != null && avatarInfo.size() > 0) {
						jumper.setAvatar((String)avatarInfo.get("link"));
					}
				}
				if(imagesInfo.get("cover") != null && imagesInfo.get("cover").getClass() == StringMap.class) {
					StringMap<?> coverInfo = (StringMap<?>)imagesInfo.get("cover");
					if(coverInfo != null && coverInfo.size() > 0) {
						jumper.setCover((String)coverInfo.get("link"));
					}
				}
			}	
		}
	}
	
	/**
	 * Appends likers to a caller-supplied list. The current user is placed first when the map says
	 * they liked it, and the other jumpers follow in payload order.
	 */
	public void parseLikeInfo(StringMap<?> info, ArrayList<Jumper> likes) {
		if(info == null || info.size() == 0 || likes == null)
			return;
		
		// Only the presence of the "you" key matters, not its value. The current user is copied
		// field by field into a new Jumper and inserted at index 0, so it stays first even if the
		// list already has entries.
		if(info.containsKey("you") && AppNetworkManager.sharedInstance.getUser() != null) {
			Jumper user = new Jumper();
			
			user.setId(AppNetworkManager.sharedInstance.getUser().getId());
			user.setFirstName(AppNetworkManager.sharedInstance.getUser().getFirstName());
			user.setMiddleName(AppNetworkManager.sharedInstance.getUser().getMiddleName());
			user.setLastName(AppNetworkManager.sharedInstance.getUser().getLastName());
			// Unlike parseJumperInfo, this joins the names with plain concatenation; a missing
			// last name also yields the text null after the space.
			user.setFullName(user.getFirstName() + " " + user.getLastName());
			user.setAvatar(AppNetworkManager.sharedInstance.getUser().getAvatar());
			user.setEmail(AppNetworkManager.sharedInstance.getUser().getEmail());
			user.setUserName(AppNetworkManager.sharedInstance.getUser().getUserName());
			likes.add(0, user);
		}

		if(info.containsKey("jumper")) {
			Object object = info.get("jumper");
			if(object != null) {
				if(object.getClass() == StringMap.class) {//jumpers keyed by index
					StringMap<?> record = (StringMap<?>)object;
					if(record != null) {
						if(record.size() > 0) {
							// The map form is read as keys "1" through "n", where n is the map
							// size. With keys "1" and "2", both entries are read. With keys "0"
							// and "1", this loop reads "1" and then "2"; the lookup for "2" gives
							// null, which addLikerEntry skips, so the entry under "0" is never
							// read.
							for(int i=1; i<=record.size(); i++) {
								Object temp = record.get(""+i);
								addLikerEntry(likes, temp);
							}
						}
					}				
				}else if(object.getClass() == ArrayList.class) {
					// Same value as object above, fetched again; array entries are added in array
					// order.
					ArrayList<?> record = (ArrayList<?>)info.get("jumper");
					if(record != null) {
						if(record.size() > 0) {
							for(Object temp : record) {//iterate through the object
								addLikerEntry(likes, temp);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Parses one liker entry and appends it. Null values, values that are not maps and empty maps
	 * are ignored, so this is safe to call with whatever a keyed or indexed lookup returned.
	 */
	public void addLikerEntry(ArrayList<Jumper> likes, Object object) {
		if(object != null && object.getClass() == StringMap.class) {
			StringMap<?> jumperInfo = (StringMap<?>)object;
			if(jumperInfo != null && jumperInfo .size() > 0) {
				Jumper jumper = new Jumper();
				sharedInstance.parseJumperInfo(jumperInfo, jumper);		
				likes.add(jumper);
			}							
		}
	}
	
	/**
	 * Fills a comment, which parsePostInfo first links to its post. Unlike posts, the date is the
	 * flat "createDate" string, likes may also come as an array, and attachments may come under
	 * either key in either shape.
	 */
	public void parseCommentInfo(StringMap<?> info, Comment comment) {
		if(info == null || info.size() == 0 || comment == null)
			return;
		
		comment.setId((String)info.get("id"));
		
		if(info.containsKey("message")) {
			Object temp = info.get("message");
			if(temp != null && temp.getClass() == String.class) {
				String record = (String)temp;
				comment.setMessage(AppUtils.sharedInstance.cleanText(record));
			}
		}
		
		if(info.containsKey("createDate")) {
			Object temp = info.get("createDate");
			if(temp != null && temp.getClass() == String.class) {
				String record = (String)temp;
				try {
					record = AppUtils.sharedInstance.makeReadableTimeFormat(record);
					if(record != null)
						comment.setDate(record);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(info.get("jumper") != null && info.get("jumper").getClass() == StringMap.class) {
			StringMap<?> jumperInfo = (StringMap<?>)info.get("jumper");
			if(jumperInfo != null && jumperInfo.size() > 0) {
				Jumper jumper = new Jumper();
				sharedInstance.parseJumperInfo(jumperInfo, jumper);		
				comment.setJumper(jumper);
			}	
		}
		
		// When likes arrive as an array, only its first element is used, and it is expected to be
		// a like map that parseLikeInfo can read.
		if(info.containsKey("like")) { //check if it's an arry or a string map
			Object temp = info.get("like");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> likeInfo = (StringMap<?>)info.get("like");
				if(likeInfo != null && likeInfo.size() > 0) {
					comment.setLikes(new ArrayList<Jumper>(likeInfo.size()));
					sharedInstance.parseLikeInfo(likeInfo, comment.getLikes());			
				}
			}else if(temp != null && temp.getClass() == ArrayList.class) {
				ArrayList<?> likes = (ArrayList<?>)temp;
				if(likes != null && likes.size() > 0) {
					temp = likes.get(0);
					if(temp != null && temp.getClass() == StringMap.class) {
						StringMap<?> likeInfo = (StringMap<?>)temp;
						if(likeInfo != null && likeInfo.size() > 0) {
							comment.setLikes(new ArrayList<Jumper>(likeInfo.size()));
							sharedInstance.parseLikeInfo(likeInfo, comment.getLikes());			
						}						
					}
				}
			}
		}

		Object temp = null; //for getting the attachments object
		
		// "attachments" takes precedence over "attachment". Whichever key is chosen, its value may
		// be a wrapper map holding an "attachment" array or the array itself, and both shapes are
		// handled below.
		if(info.containsKey("attachments")) {
			temp = info.get("attachments");
		}else if(info.containsKey("attachment")){
			temp = info.get("attachment");
		}
		
		if(temp != null) {
			if(temp.getClass() == StringMap.class) {
				StringMap<?> object = (StringMap<?>)temp;
				if(object.size() > 0) {
					if(object.get("attachment") != null && object.get("attachment").getClass() == ArrayList.class) {
						ArrayList<?> array = (ArrayList<?>)object.get("attachment");
						if(array != null && array.size() > 0) {
							// The list must exist before iterateAttachments runs, because that
							// method adds to comment.getAttachments() and does not create the
							// list.
							comment.setAttachments(new ArrayList<Attachment>(array.size()));
							iterateAttachments(array, comment);
						}
					}					
				}
			}else if(temp.getClass() == ArrayList.class) {
				ArrayList<?> array = (ArrayList<?>)temp;
				if(array != null && array.size() > 0) {
					comment.setAttachments(new ArrayList<Attachment>(array.size()));
					iterateAttachments(array, comment);
				}
			}
		}
		// Marks the comment deletable when its author is the logged-in user. It never sets false,
		// so a flag raised earlier survives. The check reads comment.getJumper().getId(), so it
		// expects the comment map to have carried a jumper with an id.
		if(AppNetworkManager.sharedInstance.getUser() != null) {
			if(comment.getJumper().getId().equals(AppNetworkManager.sharedInstance.getUser().getId())) {
				comment.userCanDelete = true;
			}
		}
	}
	
	/**
	 * Appends each non-empty attachment map to the comment's existing attachment list; null,
	 * non-map and empty entries are skipped.
	 */
	public void iterateAttachments(ArrayList<?> attachments, Comment comment) {
		if(attachments == null || attachments.size() == 0 || comment == null)
			return;
			
		for(Object  temp : attachments) {
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> attachmentInfo = (StringMap<?>)temp;
				if(attachmentInfo != null && attachmentInfo.size() > 0) {
					Attachment attachment = new Attachment();
					sharedInstance.parseAttachmentInfo(attachmentInfo, attachment);		
					comment.getAttachments().add(attachment);										
				}								
			}
		}
	}
	
	/**
	 * original is the "secure-link" value with the stored access token appended as a query
	 * parameter. For example, link .../a.jpg with token abc becomes .../a.jpg?access_token=abc.
	 * Without a token, the link is kept as is.
	 */
	public void parseAttachmentInfo(StringMap<?> info, Attachment attachment) {
		if(info == null || info.size() == 0 || attachment == null)
			return;
		
		attachment.setId((String)info.get("id"));
		attachment.setOriginal((String)info.get("secure-link"));
		
		if(attachment.getOriginal() != null && AppNetworkManager.sharedInstance.getAccessToken() != null) {
			attachment.setOriginal(attachment.getOriginal() + "?access_token=" + AppNetworkManager.sharedInstance.getAccessToken());
		}
		Object temp = null; //for parsing the thumbnail
		
		// The thumbnail comes from "image" when present and otherwise from "link", and is set only
		// if the chosen value is a String.
		if(info.containsKey("image")) {
			temp = info.get("image");
		}else if(info.containsKey("link")){
			temp = info.get("link");
		}
		
		if(temp != null && temp.getClass() == String.class) {
			attachment.setThumbnail((String)temp);
		}
	}
	
	/**
	 * Fills an Update. This method has no guard for a null or empty map at its start. Delete
	 * rights are decided from the logged-in user once the jumper is parsed.
	 */
	public void parseUpdateInfo(StringMap<?> info, Update update) {
		Object temp;
		
		if(info.containsKey("id")) {
			temp = info.get("id");
			if(temp != null)
				update.setId((String)temp);
		}
		
		if(info.containsKey("message")) {
			temp = info.get("message");
			if(temp != null && temp.getClass() == String.class) {
				String record = (String)temp;
				update.setMessage(AppUtils.sharedInstance.cleanText(record));
			}
		}
		if(info.containsKey("createDate")) {
			temp = info.get("createDate");
			if(temp != null) {
				try {
					// A non-null createDate is cast to String before formatting; a ParseException
					// is printed and the date is left unset.
					String record = AppUtils.sharedInstance.makeReadableTimeFormat((String)temp);
					if(record != null)
						update.setDate(record);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		if(info.containsKey("like")) {
			temp = info.get("like");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> likeInfo = (StringMap<?>)temp;
				if(likeInfo != null && likeInfo.size() > 0) {
					update.setLikes(new ArrayList<Jumper>(likeInfo.size()));
					sharedInstance.parseLikeInfo(likeInfo, update.getLikes());
				}
			}
		}
		if(info.containsKey("pageId")) {
			temp = info.get("pageId");
			if(temp != null) {
				// pageId uses the same BigDecimal plain-string conversion as posts, for example
				// 12345678.0 becomes "12345678".
				update.setPageId(BigDecimal.valueOf((Double)temp).toPlainString());
			}
		}
		
		if(info.containsKey("jumper")) {
			temp = info.get("jumper");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> jumperInfo = (StringMap<?>)temp;
				if(jumperInfo != null && jumperInfo.size() > 0) {
					update.setJumper(new Jumper());
					sharedInstance.parseJumperInfo(jumperInfo, update.getJumper());
					
					User user = AppNetworkManager.sharedInstance.getUser();
					// With a logged-in user, the flag is set to true or false by comparing ids;
					// without one it keeps whatever value the Update already had.
					if(user != null) {
						if(user.getId().equals(update.getJumper().getId())) {
							update.userCanDelete = true;
						}else {
							update.userCanDelete = false;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fills a private message. Here "uniqueId" becomes the message id and "id" becomes the thread
	 * id, and both are taken only when they are strings.
	 */
	public void parsePrivateMessageInfo(StringMap<?> info, PrivateMessage privateMessage) {
		if(info == null || info.size() == 0 || privateMessage == null)
			return;
		
		Object temp;
		
		if(info.containsKey("uniqueId")) {
			temp = info.get("uniqueId");
			if(temp != null && temp.getClass() == String.class)
				privateMessage.setId((String)temp);
		}
		if(info.containsKey("id")) {
			temp = info.get("id");
			if(temp != null && temp.getClass() == String.class)
				privateMessage.setMessageThreadId((String)temp);
		}
		if(info.containsKey("message")) {
			temp = info.get("message");
			if(temp != null && temp.getClass() == String.class) {
				String record = (String)temp;
				privateMessage.setMessage(AppUtils.sharedInstance.cleanText(record));
			}
		}
		if(info.containsKey("date")) {
			temp = info.get("date");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> dateInfo = (StringMap<?>)temp;
				if(dateInfo != null && dateInfo.size() > 0) {
					if(dateInfo.containsKey("created")) {
						temp = dateInfo.get("created");
						if(temp != null) {
							try {
								// Message dates go through convertStringToReadableDate, not the
								// makeReadableTimeFormat that posts, comments and notifications
								// use.
								String record = AppUtils.sharedInstance.convertStringToReadableDate((String)temp);
								if(record != null)
									privateMessage.setDate(record);
							} catch (ParseException e) {
								e.printStackTrace();
							}	
						}
					}
				}	
			}
		}
		if(info.containsKey("status")) {
			temp = info.get("status");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> statusInfo = (StringMap<?>)temp;
				// seen arrives as a Double: 1.0 marks the message read, and any other value, such
				// as 0.0, marks it unread.
				if(statusInfo.containsKey("seen")) {
					Double record = (Double)statusInfo.get("seen");
					if(record.intValue() == 1) {
						privateMessage.setStatus(PrivateMessageStatus.read);
					}else {
						privateMessage.setStatus(PrivateMessageStatus.unread);
					}
				}
			}
		}
		if(info.containsKey("pageId")) {
			temp = info.get("pageId");
			if(temp != null) {
				privateMessage.setPageId(BigDecimal.valueOf((Double)temp).toPlainString());
			}
		}

		// The jumper map is parsed even when it is empty, so a message with an empty "jumper"
		// still gets a blank Jumper object.
		if(info.containsKey("jumper")) {
			temp = info.get("jumper");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> jumperInfo = (StringMap<?>)temp;
				Jumper jumper = new Jumper();
				sharedInstance.parseJumperInfo(jumperInfo, jumper);
				privateMessage.setJumper(jumper);
			}
		}	
		
		// Only the wrapped form attachments.attachment is accepted for messages; a bare
		// "attachment" array is not read.
		if(info.containsKey("attachments")) {
			temp = info.get("attachments");
			if(temp != null) {
				if(temp.getClass() == StringMap.class) {
					StringMap<?> object = (StringMap<?>)temp;
					temp = object.get("attachment");
					
					if(object.size() > 0 && temp != null && temp.getClass() == ArrayList.class) {
						ArrayList<?> array = (ArrayList<?>)temp;
						if(array != null && array.size() > 0) {
							privateMessage.setAttachments(new ArrayList<Attachment>(array.size()));
							for(Object record : array) {
								if(record != null && record.getClass() == StringMap.class) {
									StringMap<?> attachmentInfo = (StringMap<?>)record;
									if(attachmentInfo != null && attachmentInfo.size() > 0) {
										Attachment attachment = new Attachment();
										sharedInstance.parseAttachmentInfo(attachmentInfo, attachment);		
										privateMessage.getAttachments().add(attachment);										
									}								
								}
							}
						}
					}	
				}			
			}
		}
	}
	
	/**
	 * Fills the account's User. Each field is written only when its key is present with a non-null
	 * value, so fields missing from a partial payload keep their earlier values, unlike
	 * parseJumperInfo, which overwrites them with null.
	 */
	public void parseUserInfo(StringMap<?> info, User user) {
		if(info == null || info.size() == 0 || user == null)
			return;
		
		Object temp;
		
		if(info.containsKey("id")) {
			temp = info.get("id");
			if(temp != null)
				user.setId((String)temp);
		}
		if(info.containsKey("userName")) {
			temp = info.get("userName");
			if(temp != null)
				user.setUserName((String)temp);
		}
		if(info.containsKey("email")) {
			temp = info.get("email");
			if(temp != null)
				user.setEmail((String)temp);
		}
		if(info.containsKey("firstName")) {
			temp = info.get("firstName");
			if(temp != null)
				user.setFirstName((String)temp);
		}
		if(info.containsKey("middleName")) {
			temp = info.get("middleName");
			if(temp != null)
				user.setMiddleName((String)temp);
		}
		if(info.containsKey("lastName")) {
			temp = info.get("lastName");
			if(temp != null)
				user.setLastName((String)temp);
		}
		// fullName is built from the current names, which may include ones kept from an earlier
		// parse.
		user.setFullName(String.format("%s %s", user.getFirstName(), user.getLastName()));
		
		if(info.containsKey("images")) {
			temp = info.get("images");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> images = (StringMap<?>)temp;
				
				if(images.size() > 0) {
					if(images.containsKey("avatar")) {
						temp = images.get("avatar");
						if(temp != null && temp.getClass() == StringMap.class) {
							temp = ((StringMap<?>)temp ).get("link");
							if(temp != null)
								user.setAvatar((String)temp);
						}
					}
					if(images.containsKey("cover")) {
						temp = images.get("cover");
						if(temp != null && temp.getClass() == StringMap.class) {
							temp = ((StringMap<?>)temp).get("link");
							if(temp != null)
								user.setCover((String)temp);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The exact-class test rejects subclasses of ContactCard as well as null. An existing jumper
	 * is kept, and "jumper" is parsed only when the card has none.
	 */
	public void parseContactCardInfo(StringMap<?> info, ContactCard card) {
		if(info == null || info.size() == 0 || card == null || card.getClass() != ContactCard.class)
			return;
		
		Object temp;
		
		if(info.containsKey("cardId")) {
			temp = info.get("cardId");
			if(temp != null)
				card.setId((String)temp);
		}
		
		if(card.getJumper() == null && info.containsKey("jumper")) {
			temp = info.get("jumper");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> jumperInfo = (StringMap<?>)temp;
				card.setJumper(new Jumper());
				sharedInstance.parseJumperInfo(jumperInfo, card.getJumper());
			}
		}
			
		if(info.containsKey("status")) {
			temp = info.get("status");
			if(temp != null)
				card.setStatus(ContactStatus.valueOf((String)temp));
		}
	}
	
	/**
	 * Copies display details onto any Card. The id from the map is used only when the card has
	 * none yet, so an id already known to the caller is kept.
	 */
	public void parseCardDetailsInfo(StringMap<?> info, Card card) {
		if(info == null || info.size() == 0 || card == null)
			return;
		
		Object temp;
	
		if(card.getId() == null || card.getId().length() == 0) {
			if(info.containsKey("id")) {
				temp = info.get("id");
				if(temp != null)
					card.setId((String)temp);
			}
		}

		if(info.containsKey("cardName")) {
			temp = info.get("cardName");
			if(temp != null)
				card.setCardName((String)temp);
		}
		
		if(info.containsKey("private")) {
			temp = info.get("private");
			if(temp != null) {
				// "private" arrives as the string "0" or "1": "0" makes the card public and "1"
				// makes it private. Any other string leaves privacy unchanged, and a non-string
				// value fails the cast.
				if( ((String)temp).equals("0") ) {
					card.setPrivacy(false);
				}else if( ((String)temp).equals("1") ) {
					card.setPrivacy(true);
				}
			}
		}
		
		if(info.containsKey("title")) {
			temp = info.get("title");
			if(temp != null)
				card.setTitle((String)temp);
		}
		
		if(info.containsKey("subTitle")) {
			temp = info.get("subTitle");
			if(temp != null)
				card.setSubtitle((String)temp);
		}
		
		if(info.containsKey("description")) {
			temp = info.get("description");
			if(temp != null)
				card.setDescription((String)temp);
		}
		
		if(info.containsKey("address")) {
			temp = info.get("address");
			if(temp != null)
				card.setAddress((String)temp);
		}
		
		if(info.containsKey("website")) {
			temp = info.get("website");
			if(temp != null)
				card.setWebsite((String)temp);
		}
		
		if(info.containsKey("phones")) {
			temp = info.get("phones");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> phoneInfo = (StringMap<?>)temp;
				
				// Phone keys map as follows: landline to the tel number, mobile to mobile number
				// 1, and alternate-mobile to mobile number 2.
				if(phoneInfo.size() > 0) {
					if(phoneInfo.containsKey("landline")) {
						temp = phoneInfo.get("landline");
						if(temp != null)
							card.setTelNumber((String)temp);
					}
					if(phoneInfo.containsKey("mobile")) {
						temp = phoneInfo.get("mobile");
						if(temp != null)
							card.setMobileNumber1((String)temp);
					}
					if(phoneInfo.containsKey("alternate-mobile")) {
						temp = phoneInfo.get("alternate-mobile");
						if(temp != null)
							card.setMobileNumber2((String)temp);
					}
				}
			}
		}

		if(info.containsKey("style")) {
			temp = info.get("style");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> styleInfo = (StringMap<?>)temp;
				
				if(styleInfo.size() > 0) {
					if(styleInfo.containsKey("font-color")) {
						temp = styleInfo.get("font-color");
						if(temp != null)
							card.setFontColor((String)temp);
					}
					if(styleInfo.containsKey("design")) {
						temp = styleInfo.get("design");
						if(temp != null)
							card.setDesignNumber((String)temp);
					}
					if(styleInfo.containsKey("background")) {
						temp = styleInfo.get("background");
						// The style background becomes the card's front image path.
						if(temp != null)
							card.setFrontImagePath((String)temp);
					}
					if(styleInfo.containsKey("thumbnail")) {
						temp = styleInfo.get("thumbnail");
						if(temp != null)
							card.setThumbnail((String)temp);
					}
				}
			}
		}
	}	

	/**
	 * Reads the summary of a membership card. A non-empty company map replaces any existing
	 * Company with a new one; parseMembershipCardDetailsInfo depends on that Company being
	 * present.
	 */
	public void parseMembershipCardInfo(StringMap<?> info, MembershipCard card) {
		if(info == null || info.size() == 0 || card == null)
			return;
		
		Object temp;

		if(info.containsKey("id")) {
			temp = info.get("id");
			if(temp != null)
				card.setId((String)temp);
		}
		if(info.containsKey("accountType")) {
			temp = info.get("accountType");
			if(temp != null)
				card.setAccountType((String)temp);
		}
		if(info.containsKey("status")) {
			temp = info.get("status");
			if(temp != null)
				card.setStatus((String)temp);
		}
		
		if(info.containsKey("company")) {
			temp = info.get("company");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> companyInfo = (StringMap<?>)temp;
				if(companyInfo.size() > 0) {
					card.setCompany(new Company());
				
					if(companyInfo.containsKey("id")) {
						temp = companyInfo.get("id");
						if(temp != null)
							card.getCompany().setId((String)temp);
					}
					if(companyInfo.containsKey("name")) {
						temp = companyInfo.get("name");
						if(temp != null)
							card.getCompany().setName((String)temp);
					}
					if(companyInfo.containsKey("description")) {
						temp = companyInfo.get("description");
						if(temp != null)
							card.getCompany().setDescription((String)temp);
					}
					if(companyInfo.containsKey("images")) {
						temp = companyInfo.get("images");
						if(temp != null && temp.getClass() == StringMap.class) {
							StringMap<?> images = (StringMap<?>)temp;
							if(images.size() > 0) {
								// The avatar is set from images.link even when that key is
								// missing, in which case it is null.
								temp = images.get("link");
								card.getCompany().setAvatar((String)temp);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Adds details to a card whose summary was already parsed. The design, address, font colour
	 * and background under "company", and the banner from "jumpsite", are read only when
	 * card.getCompany() is non-null, so parseMembershipCardInfo must run first for them to be
	 * read.
	 */
	public void parseMembershipCardDetailsInfo(StringMap<?> info, MembershipCard card) {
		if(info == null || info.size() == 0 || card == null)
			return;
		
		Object temp;

		if(info.containsKey("cardNumber")) {
			temp = info.get("cardNumber");
			if(temp != null)
				card.setMembershipNumber((String)temp);
		}
		if(card.getCompany() != null) {
			if(info.containsKey("company")) {
				temp = info.get("company");
				if(temp != null && temp.getClass() == StringMap.class) {
					StringMap<?> companyInfo = (StringMap<?>)temp;
					if(companyInfo.size() > 0) {						
						if(companyInfo.containsKey("design")) {
							temp = companyInfo.get("design");
							if(temp != null)
								card.setDesignNumber((String)temp);
						}
						if(companyInfo.containsKey("address")) {
							temp = companyInfo.get("address");
							if(temp != null)
								card.setAddress((String)temp);
						}
						if(companyInfo.containsKey("fontColor")) {
							temp = companyInfo.get("fontColor");
							if(temp != null)
								card.setFontColor((String)temp);
						}
						if(companyInfo.containsKey("background")) {
							temp = companyInfo.get("background");
							if(temp != null)
								card.setFrontImagePath((String)temp);
						}
					}
				}
			}
		}
		
		if(info.containsKey("jumpsite")) {
			temp = info.get("jumpsite");
			if(temp != null && temp.getClass() == ArrayList.class && card.getCompany() != null) {
				ArrayList<?> jumpsites = (ArrayList<?>)temp;
				if(jumpsites.size() > 0 && jumpsites.get(0) != null && jumpsites.get(0).getClass() == StringMap.class) { //get the main jumpsite
					// The first jumpsite in the array is treated as the main one, and its cover
					// becomes the company banner of a card whose summary created the company.
					temp = jumpsites.get(0);
					StringMap<?> defaultJumpsite = (StringMap<?>)temp;
					temp = defaultJumpsite.get("images");
					if(temp != null && temp.getClass() == StringMap.class) {
						StringMap<?> images = (StringMap<?>)temp;
						temp = images.get("cover");
						if(temp != null && temp.getClass() == StringMap.class) {
							StringMap<?> cover = (StringMap<?>)temp;
							if(cover.get("link") != null && cover.get("link").getClass() == String.class) {
								temp = cover.get("link");
								card.getCompany().setBanner((String)temp);								
							}
						}				
					}
				}
			}
		}
	}
	
	/**
	 * Appends at most one Post or Update to a mixed feed list. The payload sits under a key equal
	 * to the type value, and any other or missing type adds nothing.
	 */
	public void parseFlowFeedInfo(StringMap<?> info, ArrayList<Object> feeds) {
		if(info == null || info.size() == 0 || feeds == null)
			return;
		
		Object temp;
		if(info.containsKey("type")) { //get type of flow
			temp = info.get("type");
			if(temp != null) {
				String type = (String)temp;
				
				if(type.equals(FlowFeedType.board.toString())) { //board flow object
					temp = info.get(FlowFeedType.board.toString());
					if(temp != null && temp.getClass() == StringMap.class) {
						StringMap<?> postInfo = (StringMap<?>)temp;
						if(postInfo.size() > 0) {
							Post post = new Post();
							// The outer pageId is applied after parsePostInfo, so it replaces any
							// pageId found inside the post payload.
							parsePostInfo(postInfo, post);
							if(info.containsKey("pageId")) {
								temp = info.get("pageId");
								if(temp != null) {
									post.setPageId(BigDecimal.valueOf((Double)temp).toPlainString());
								}
							}
							feeds.add(post);
						}
					}
				}else if(type.equals(FlowFeedType.update.toString())) { //update flow object
					temp = info.get(FlowFeedType.update.toString());
					if(temp != null && temp.getClass() == StringMap.class) {
						StringMap<?> updateInfo = (StringMap<?>)temp;
						if(updateInfo.size() > 0) {
							Update update = new Update();
							parseUpdateInfo(updateInfo, update);
							if(info.containsKey("pageId")) {
								temp = info.get("pageId");
								if(temp != null) {
									update.setPageId(BigDecimal.valueOf((Double)temp).toPlainString());
								}
							}
							feeds.add(update);
						}
					}
				}
			}
		}
	}
	
	public void parseNotificationOnPost(StringMap<?> info, BaseNotification notification) {
		if(info == null || info.size() == 0 || notification == null)
			return;

		Object temp;
		// The type is set to board before the payload is checked, so a notification stays typed as
		// board even when "board" is missing.
		notification.setType(FlowFeedType.board); //set the type of notification

		if(info.containsKey("board")) {
			temp = info.get("board");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> postInfo = (StringMap<?>)temp;
				if(postInfo.size() > 0) {
					Post post = new Post();
					parsePostInfo(postInfo, post);
					
					// Date and pageId are copied from the parsed post, and the post itself becomes
					// the object the notification redirects to.
					notification.setDate(post.getDate());
					notification.setPageId(post.getPageId());
					if(post.getJumper() != null) {
						notification.setAvatar(post.getJumper().getAvatar());
						
						// Author name is "You" when the poster's id equals the logged-in user's
						// id, and otherwise the poster's full name.
						if(AppNetworkManager.sharedInstance.getUser() != null && post.getJumper().getId().equals(AppNetworkManager.sharedInstance.getUser().getId())) {
							notification.setName("You");
						}else {
							notification.setName(post.getJumper().getFullName());
						}
					}
					// The text takes the group name from the post's "jumpsite", which
					// parsePostInfo turns into a Group; a post without a parsed group leaves
					// getGroup() null here.
					notification.setMessage(String.format("posted on %s", post.getGroup().getName()));
					notification.setRedirectionObject(post);
				}
			}
		}	
	}
	
	/**
	 * Builds a message notification from message.sender, date.created and messageId. Unlike post
	 * notifications, the redirect target is the message id string, not a parsed object.
	 */
	public void parseNotificationOnPrivateMessage(StringMap<?> info, BaseNotification notification) {
		if(info == null || info.size() == 0 || notification == null)
			return;
		
		Object temp;
		notification.setType(FlowFeedType.messages);
		
		if(info.containsKey("pageId")) {
			temp = info.get("pageId");
			if(temp != null) {
				notification.setPageId(BigDecimal.valueOf((Double)temp).toPlainString());
			}
		}
		
		if(info.containsKey("message")) {
			temp = info.get("message");
			if(temp != null && temp.getClass() == StringMap.class) {
				temp = ((StringMap<?>)temp).get("sender");
				
				if(temp != null && temp.getClass() == StringMap.class) {
					StringMap<?> jumperInfo = (StringMap<?>)temp;
					if(jumperInfo.size() > 0) {
						Jumper jumper = new Jumper();
						sharedInstance.parseJumperInfo(jumperInfo, jumper);
						notification.setName(jumper.getFullName());
						notification.setAvatar(jumper.getAvatar());
						// The name, avatar and fixed text are set only when the sender map is
						// present and non-empty.
						notification.setMessage("sent you a private message.");
					}
				}
			}
		}
		if(info.containsKey("date")) { //set notification date
			temp = info.get("date");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> date = (StringMap<?>)temp;
				if(date.size() > 0) {
					if(date.containsKey("created")) {
						temp = date.get("created");
						if(temp != null && temp.getClass() == String.class) {
							String dateString = (String)temp;
							try {
								// Unlike the post and comment parsers, this passes the formatter's
								// result straight through, so a null result is stored as the date.
								notification.setDate(AppUtils.sharedInstance.makeReadableTimeFormat(dateString));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}	
			}	
		}
		
		if(info.containsKey("messageId")) {
			temp = info.get("messageId");
			if(temp != null && temp.getClass() == String.class) {
				String messageId = (String)temp;
				// Only a string messageId is kept as the redirect target.
				notification.setRedirectionObject(messageId);
			}
		}
	}
	
	/**
	 * Builds a contact notification from card.jumper and date.created. No redirect object is set,
	 * so that field keeps whatever the notification already held.
	 */
	public void parseNotificationOnContact(StringMap<?> info, BaseNotification notification) {
		if(info == null || info.size() == 0 || notification == null)
			return;
		
		Object temp;
		notification.setType(FlowFeedType.contact);
		
		if(info.containsKey("pageId")) {
			temp = info.get("pageId");
			if(temp != null) {
				notification.setPageId(BigDecimal.valueOf((Double)temp).toPlainString());
			}
		}	
		if(info.containsKey("card")) {
			temp = info.get("card");
			if(temp != null && temp.getClass() == StringMap.class) {
				temp = ((StringMap<?>)temp).get("jumper");
				
				if(temp != null && temp.getClass() == StringMap.class) {
					StringMap<?> jumperInfo = (StringMap<?>)temp;
					if(jumperInfo.size() > 0) {
						Jumper jumper = new Jumper();
						sharedInstance.parseJumperInfo(jumperInfo, jumper);
						notification.setName(jumper.getFullName());
						notification.setAvatar(jumper.getAvatar());
						notification.setMessage("has a new contact.");
					}
				}
			}
		}
		if(info.containsKey("date")) { //set notification date
			temp = info.get("date");
			if(temp != null && temp.getClass() == StringMap.class) {
			StringMap<?> date = (StringMap<?>)temp;
				if(date.size() > 0) {
					if(date.containsKey("created")) {
						temp = date.get("created");
						if(temp != null && temp.getClass() == String.class) {
							String dateString = (String)temp;
							try {
								notification.setDate(AppUtils.sharedInstance.makeReadableTimeFormat(dateString));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}	
			}	
		}
	}
	
	/**
	 * Dispatches on "type": board, contact and messages go to their parsers, and the other listed
	 * types match a branch that does nothing, leaving the notification's type and contents
	 * unchanged. Because temp is compared with equals, only a String value can match.
	 */
	public void parseNotificationInfo(StringMap<?> info, BaseNotification notification) {
		if(info == null || info.size() == 0 || notification == null)
			return;
		
		Object temp;
		if(info.containsKey("type")) { //get type of flow
			temp = info.get("type");
			if(temp != null) {
				// The same info map is passed on whole, because each sub-parser reads both the
				// payload and top-level keys such as pageId and date.
				if(temp.equals(FlowFeedType.board.toString())) { //post notification
					parseNotificationOnPost(info, notification);
				}else if(temp.equals(FlowFeedType.contact.toString())) { //notification on contacts
					parseNotificationOnContact(info, notification);
				}else if(temp.equals(FlowFeedType.messages.toString())) { //notification on private message
					parseNotificationOnPrivateMessage(info, notification);
				}else if(temp.equals(FlowFeedType.member.toString())) {
				}else if(temp.equals(FlowFeedType.update.toString())) {
				}else if(temp.equals(FlowFeedType.contactrequest.toString())) {
				}else if(temp.equals(FlowFeedType.memberrequest.toString())) {			
				}	
			}
		}
	}
	
	/**
	 * The id may be a string or a Double, and toString is used directly rather than BigDecimal, so
	 * 42.0 becomes "42.0" while "42" stays "42".
	 */
	public void parseGJFileInfo(StringMap<?> info, GJFile file) {
		if(info == null || info.size() == 0 || file == null)
			return;
		
		Object temp;
		
		if(info.containsKey("id")) {
			temp = info.get("id");
			if(temp != null && ( (temp.getClass() == String.class) || (temp.getClass() == Double.class) )) {
				file.setId(temp.toString());
			}
		}
		if(info.containsKey("filename")) {	
			temp = info.get("filename");	
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?> fileInfo = (StringMap<?>)temp;
				if(fileInfo.size() > 0) {
					// The file path is filename.original; other entries in the filename map are
					// not read.
					if(fileInfo.containsKey("original")) {
						temp = fileInfo.get("original");
						if(temp != null) {
							file.setFile((String)temp);
						}
					}
				}
			}	
		}
	}
	
	/**
	 * Fills an ad from bannerImage (source, width, height) and the flat text and URL keys. Each
	 * value is read only when it is a String, so numeric JSON values are ignored.
	 */
	public void parseAdvertisementFeed(StringMap<?> info, AdvertisementFeed ad) {
		if(info == null || info.size() == 0 || ad == null)
			return;
		
		Object temp;
		
		if(info.containsKey("bannerImage")) { //image banner information
			temp = info.get("bannerImage");
			if(temp != null && temp.getClass() == StringMap.class) {
				StringMap<?>  bannerImageInfo = (StringMap<?>)temp;
				
				if(bannerImageInfo.size() > 0) {
					if(bannerImageInfo.containsKey("source")) { //get the source url
						temp = bannerImageInfo.get("source");
						if(temp != null) {
							if(temp.getClass() == String.class) {
								String record = (String)temp;
								ad.setBannerImageSource(record);
							}
						}
					}				
					if(bannerImageInfo.containsKey("width")) { //get image width
						temp = bannerImageInfo.get("width");
						if(temp != null) {
							if(temp.getClass() == String.class) {
								String record = (String)temp;
								// Width and height arrive as numeric strings: "320" becomes
								// 320.0f. A non-numeric string makes Float.parseFloat throw
								// NumberFormatException out of the method.
								ad.setBannerImageWidth(Float.parseFloat(record));
							}
						}
					}	
					if(bannerImageInfo.containsKey("height")) { //get image height
						temp = bannerImageInfo.get("height");
						if(temp != null) {
							if(temp.getClass() == String.class) {
								String record = (String)temp;
								ad.setBannerImageHeight(Float.parseFloat(record));
							}
						}
					}
				}
			}
		}
		if(info.containsKey("bannerText")) {
			temp = info.get("bannerText");
			if(temp != null) {
				if(temp.getClass() == String.class) {
					String record = (String)temp;
					ad.setBannerText(record);
				}
			}
		}
		// The click and impression URLs are stored exactly as received.
		if(info.containsKey("clickUrl")) {
			temp = info.get("clickUrl");
			if(temp != null) {
				if(temp.getClass() == String.class) {
					String record = (String)temp;
					ad.setClickUrl(record);
				}
			}
		} 
		if(info.containsKey("impressionUrl")) {
			temp = info.get("impressionUrl");
			if(temp != null) {
				if(temp.getClass() == String.class) {
					String record = (String)temp;
					ad.setImpressionUrl(record);
				}
			}
		}
	}
	
}
