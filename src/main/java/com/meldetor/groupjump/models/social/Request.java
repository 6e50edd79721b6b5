package com.meldetor.groupjump.models.social;

/**
 * The common base of ContactRequest and JoinRequest; it holds nothing of its own.
 */
public class Request {
}
