/*
 * Holds one attentionId; an unset id reads back as 0.
 */
package com.renredex.cxbx.model;

public class AddAttention {
  
  private long attentionId;

public long getAttentionId() {
	return attentionId;
}

public void setAttentionId(long attentionId) {
	this.attentionId = attentionId;
}
  
  
  
}
