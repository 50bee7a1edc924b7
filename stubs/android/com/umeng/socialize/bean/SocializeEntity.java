// Stand-in for the social sign-in SDK's SocializeEntity: an empty result object passed to
// SocializeClientListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
