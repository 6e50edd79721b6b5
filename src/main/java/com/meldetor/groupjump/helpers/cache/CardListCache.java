/*
 * Saves lists of cards into a card table named by the caller and rebuilds them from it. Saving
 * empties the table, then writes one id and name per card, taken from the company for a membership
 * card and from the jumper for any other card. Reading turns each row into a bare card, and makes
 * a membership card only when the table is the premium one. Both methods open and close the store
 * themselves and swallow every exception.
 */
package com.meldetor.groupjump.helpers.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.groups.Jumper;

import java.util.ArrayList;

public class CardListCache extends CacheAccess 
{
	/**
	 * Order matters: the cursor converters read index 0 as the id and index 1 as the name.
	 */
	private String[] allColumns = { AppSQLiteOpenHelper.COLUMN_ID,
		AppSQLiteOpenHelper.COLUMN_FULLNAME };
		
	public CardListCache(Context context) 
	{
		super(context);
	}
	
	public void cacheCardList(ArrayList<Card> cards, String listName) 
	{
		try
		{
			openPersistentStore();
			
			//delete all cards so as to refresh them
			database.delete(listName, null, null);
					
			for(Card card : cards)
			{
				ContentValues values = new ContentValues();
								
				if(card instanceof MembershipCard)
				{
					MembershipCard membershipCard = (MembershipCard) card;
					if(membershipCard.getCompany() != null )
					{
						// Cards lacking a name or id are left out; an id already inserted fails
						// the unique column, insert returns -1, and that card is silently dropped.
						if(membershipCard.getCompany().getName() != null && membershipCard.getId() != null)
						{
							values.put(AppSQLiteOpenHelper.COLUMN_FULLNAME, membershipCard.getCompany().getName());
							values.put(AppSQLiteOpenHelper.COLUMN_ID, membershipCard.getId());
							database.insert(listName, null, values);
						}
					}
				}//end membership card
				//Card
				else
				{
					if(card.getJumper() != null)
					{
						
						if(card.getJumper().getFullName() != null && card.getJumper().getId() != null)
						{
							values.put(AppSQLiteOpenHelper.COLUMN_FULLNAME, card.getJumper().getFullName());
							values.put(AppSQLiteOpenHelper.COLUMN_ID, card.getJumper().getId());
							
							database.insert(listName, null, values);
						}
					}
				}// end else card//
			}//end for(Card card : cards)
		}
		catch(Exception exp)
		{
			
		}
		
		// Runs even after a failure, since the empty catch lets execution fall through to here.
		closePersistentStore();
	}//end cacheCardList
	
	public ArrayList<Card> getAllCardListFromPersistentStore(String listName) 
	{
		ArrayList<Card> cards = new ArrayList<Card>();
		
		try
		{
			openPersistentStore();		
			
			Cursor cursor = database.query(listName, allColumns, 
					null, null, null, null, null);
		
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) 
			{
				// The table alone decides the type, so premium rows come back as membership cards
				// and rows from any other table as plain cards.
				if(listName.equals(AppSQLiteOpenHelper.TABLE_PREMIUM_CARD))
				{
					MembershipCard card = cursorToMembershipCard(cursor);
					cards.add(card);
				}
				else
				{
					Card card = cursorToCard(cursor);
					cards.add(card);
				}
				
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		catch(Exception exp)
		{
			
		}
		
		closePersistentStore();
		
        return cards;
	}// end getAllCardListFromPersistentStore
	
	private Card cursorToCard(Cursor cursor) {
		Card card = new Card();
		Jumper jumper = new Jumper();
		
		// The integer id comes back as a string; for example, a stored 42 becomes "42".
		jumper.setId("" + cursor.getLong(0));
		jumper.setFullName(cursor.getString(1));
		
		card.setJumper(jumper);
						
		return card;
	}
	
	private MembershipCard cursorToMembershipCard(Cursor cursor) {
		MembershipCard card = new MembershipCard();
		MembershipCard.Company company = new MembershipCard.Company();
				
		card.setId("" + cursor.getLong(0));
		company.setName(cursor.getString(1));
		
		card.setCompany(company);
						
		return card;
	}
}
