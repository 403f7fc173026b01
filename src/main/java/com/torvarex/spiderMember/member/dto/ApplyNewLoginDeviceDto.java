/*
 * Appeal form for a new login device, adding contact and identity details to the inherited device
 * fields. equals and hashCode also compare the parent's fields.
 */
package com.torvarex.spiderMember.member.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 新设备人工申诉
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ApplyNewLoginDeviceDto extends LoginDeviceDto {
    private String contactNumber;
    private String remarks;
    private String trueName;
    private String idCard;
    private String areaCode;
    private String email;
}
