/*
 * MapStruct mapper between the member entity and its model form, and from the area entity to its
 * view. INSTANCE is the generated implementation for use outside Spring. Under the IGNORE policy,
 * target properties with no matching source are left unset without a warning.
 */
package com.torvarex.spiderMember.convert;

import com.torvarex.spiderMember.member.entity.MemberArea;
import com.torvarex.spiderMember.member.entity.MemberMember;
import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.member.vo.MemberAreaVo;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 实体转换
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BeansConvert {
    BeansConvert INSTANCE = Mappers.getMapper(BeansConvert.class);

    MemberModel memberToModel(MemberMember memberMember);

    MemberMember memberModelToMember(MemberModel memberModel);

    MemberAreaVo memberAreaToVo(MemberArea memberArea);
}
