// Stand-in for the Umeng share SDK, which no registry serves: the share session a share service
// reports back with, named by the service's descriptor.
package com.umeng.socialize.bean;

public class SocializeEntity {

	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
