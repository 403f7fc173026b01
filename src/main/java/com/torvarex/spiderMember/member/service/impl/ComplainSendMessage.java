/*
 * Sends complaint-result SMS messages asynchronously. Each public method reads a pass or unpass
 * template id from configuration and stops with an error log if it is missing. It then builds a
 * small JSON parameter object for each recipient and hands it, with the template id and a mobile,
 * to the SMS service. Recipients come either from member ids looked up in the member cache for a
 * tenant or from ready-made pairs of phone values. The payload key names follow the configured SMS
 * provider choice, which is read again for every message.
 */
package com.torvarex.spiderMember.member.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.common.enums.SendMessageTypeEnum;
import com.torvarex.spiderMember.common.service.SMSService;
import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.member.util.MemberRedisUtil;
import com.torvarex.spiderMember.util.InitConfigUtil;
import com.torvarex.spiderMember.util.StringUtil;

import io.vavr.Tuple2;

import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.shardingsphere.infra.hint.HintManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * @description: 投诉短信发送服务
 */
@Component
public class ComplainSendMessage {

    private static final Logger log = LoggerFactory.getLogger(ComplainSendMessage.class);
    @Autowired
    private SMSService smsService;

    @Autowired
    private MemberRedisUtil memberRedisUtil;


    /**
     * Runs on the "taskExecutor" pool when called through the Spring proxy, so the caller returns
     * before any SMS is sent; the hint is cleared first so that a value left on this pooled thread
     * is replaced by the given tenant.
     */
    @Async("taskExecutor")
    public void passSendMessage(List<Long> idList,String tenantid){
        // 按租户路由分库
        HintManager.clear();
        HintManager.getInstance().setDatabaseShardingValue(tenantid);
        //发送信息
        String templateId = InitConfigUtil.getValue("member_complain_pass");
        if(StringUtil.isEmpty(templateId)){
            log.error("****member_complain_pass短信模板未配置******");
            return;
        }
        // Each id is handled in the parallel stream: the member is loaded by tenant and id, and
        // its mobile is both the payload value and the send target.
        idList.parallelStream().forEach(e->{
            MemberModel memberModel = memberRedisUtil.getMemberModel(tenantid,e);
            JSONObject object = new JSONObject(2);
            // The GREAT_WALL provider gets the key "phone"; any other choice gets "mobilenumber".
            if (isGreatWallMessageType()){
                object.put("phone" ,memberModel.getMobile());
            }else{
                object.put("mobilenumber",memberModel.getMobile());
            }
            smsService.sendMessage(memberModel.getMobile(),templateId,object.toString());
        });
    }

    /**
     * Same flow as the pass variant but with the unpass template, and the reason text is added
     * under "name" for GREAT_WALL or under "reason" otherwise.
     */
    @Async("taskExecutor")
    public void unpassSendMessage(List<Long> idList,String tenantid,String message){
        //发送信息
        String templateId = InitConfigUtil.getValue("member_complain_unpass");
        if(StringUtil.isEmpty(templateId)){
            log.error("****member_complain_unpass短信模板未配置******");
            return;
        }
        idList.parallelStream().forEach(e->{
            MemberModel memberModel = memberRedisUtil.getMemberModel(tenantid,e);
            JSONObject object = new JSONObject(4);
            if (isGreatWallMessageType()){
                object.put("phone" ,memberModel.getMobile());
                object.put("name" ,message);
            }else{
                object.put("mobilenumber",memberModel.getMobile());
                object.put("reason",message);
            }
            smsService.sendMessage(memberModel.getMobile(),templateId,object.toString());
        });
    }

    /**
     * Takes pairs instead of member ids, so no cache lookup is made; a null or empty list returns
     * before any configuration is read.
     */
    @Async("taskExecutor")
    public void passLoginDeviceSendMessage(List<Tuple2<String, String>> mobileList){
        if (CollectionUtils.isEmpty(mobileList)) {
            return;
        }

        //发送信息
        String templateId = InitConfigUtil.getValue("member_complain_pass");
        if (StringUtil.isEmpty(templateId)) {
            log.error("****member_complain_pass短信模板未配置******");
            return;
        }

        // The first tuple element goes into the payload and the second is the number passed to the
        // SMS service.
        mobileList.parallelStream().forEach(tuple2 -> {
            JSONObject object = new JSONObject(4);
            if (isGreatWallMessageType()) {
                object.put("phone", tuple2._1());
            } else {
                object.put("mobilenumber", tuple2._1());
            }
            smsService.sendMessage(tuple2._2(), templateId, object.toString());
        });

    }

    /**
     * Unpass counterpart for pairs: the same early return on an empty list, and the same key
     * choice as unpassSendMessage for the reason text.
     */
    @Async("taskExecutor")
    public void unpassLoginDeviceSendMessage(List<Tuple2<String, String>> mobileList, String reason) {
        if (CollectionUtils.isEmpty(mobileList)) {
            return;
        }
        String templateId = InitConfigUtil.getValue("member_complain_unpass");
        if(StringUtil.isEmpty(templateId)){
            log.error("****member_complain_unpass短信模板未配置******");
            return;
        }

        mobileList.parallelStream().forEach(tuple2 -> {
            JSONObject object = new JSONObject(4);
            if (isGreatWallMessageType()) {
                object.put("phone" ,tuple2._1());
                object.put("name" ,reason);
            } else {
                object.put("mobilenumber", tuple2._1());
                object.put("reason", reason);
            }
            smsService.sendMessage(tuple2._2(), templateId, object.toString());
        });

    }

    /**
     * Reads SMSChoice on every call, so a configuration change applies to later messages; a
     * missing value compares unequal and selects the default key names.
     */
    private boolean isGreatWallMessageType(){
        String smsChoice = InitConfigUtil.getValue("SMSChoice");
        return Objects.equals(smsChoice, SendMessageTypeEnum.GREAT_WALL.getType());
    }
}
