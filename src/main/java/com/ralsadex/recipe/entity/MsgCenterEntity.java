/*
 * Message-center entry extending BaseEntity that names the sender and the related item by id, name
 * and type, with content, a time, a type and an isCheck flag.
 */
package com.ralsadex.recipe.entity;

public class MsgCenterEntity extends BaseEntity {
    public String fromAccount;
    public String fromNickName;
    public String fromImage;
    public int correlationId;
    public String correlationName;
    public int correlationType;
    public String content;
    public int id;
    public long createTime;
    public int type;

    public boolean isCheck;
    
}
