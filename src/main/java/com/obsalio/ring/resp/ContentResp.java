/*
 * Carries a single ContentEntity on top of BaseResp; the getter and setter read and write that one
 * field.
 */
package com.obsalio.ring.resp;

import cn.dramerix.http.BaseResp;

import com.obsalio.ring.entity.ContentEntity;

public class ContentResp extends BaseResp {
	private ContentEntity mContentEntity;

	public ContentEntity getmContentEntity() {
		return mContentEntity;
	}

	public void setmContentEntity(ContentEntity mContentEntity) {
		this.mContentEntity = mContentEntity;
	}

}
