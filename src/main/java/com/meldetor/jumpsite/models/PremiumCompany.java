/*
 * Deprecated placeholder type with no fields, methods or behaviour.
 */
package com.meldetor.jumpsite.models;

@Deprecated
public class PremiumCompany
{
}
