/*
 * Empty class with no fields or methods.
 */
package com.sankuai.xmpp;

class FollowListAdapterStub {}
