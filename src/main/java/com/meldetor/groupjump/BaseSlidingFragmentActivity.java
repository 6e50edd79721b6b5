/*
 * Empty subclass of the sliding-menu fragment activity that adds no behavior of its own.
 */
package com.meldetor.groupjump;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseSlidingFragmentActivity  extends SlidingFragmentActivity 
{

}
