/*
 * Adds no fields to MemberOther; its equality still covers the parent's fields.
 */
package com.torvarex.spiderMember.member.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MemberOtherModel extends MemberOther {
}
