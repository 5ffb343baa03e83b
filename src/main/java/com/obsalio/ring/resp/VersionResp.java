/*
 * Carries one VersionEntity, which the setter stores and the getter returns unchanged.
 */
package com.obsalio.ring.resp;

import cn.dramerix.http.BaseResp;

import com.obsalio.ring.entity.VersionEntity;

public class VersionResp extends BaseResp{
	private VersionEntity entity;

	public VersionEntity getEntity() {
		return entity;
	}

	public void setEntity(VersionEntity entity) {
		this.entity = entity;
	}
	
}
