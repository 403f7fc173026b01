/*
 * Handles member appeals against a ban, a silence or a device restriction, from filing to an
 * administrator's decision. memberComplain refuses a new complaint within a day of the member's
 * latest open one, refreshes an older open one, or passes a new record to insertMemberComplain,
 * which resolves the member and checks the disputed restriction before inserting. passComplain and
 * unPassComplain close the selected complaints and then re-read them, so follow-up steps use the
 * stored type, member and contact number. Accepting resets account flags and restores devices;
 * rejecting only sends notices. selectListById, passComplain, unPassComplain and detail for device
 * complaints read the tenant from UserSession.
 */
package com.torvarex.spiderMember.member.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvarex.spiderMember.common.config.ServiceException;
import com.torvarex.spiderMember.common.interceptor.UserSession;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.common.vo.PageQuery;
import com.torvarex.spiderMember.common.vo.PageResult;
import com.torvarex.spiderMember.convert.BeansConvert;
import com.torvarex.spiderMember.elasticearch.service.ESService;
import com.torvarex.spiderMember.elasticearch.vo.EsDocLabelRelaVo;
import com.torvarex.spiderMember.elasticearch.vo.EsSearchVo;
import com.torvarex.spiderMember.member.entity.LoginDevice;
import com.torvarex.spiderMember.member.entity.MemberArea;
import com.torvarex.spiderMember.member.entity.MemberBlack;
import com.torvarex.spiderMember.member.entity.MemberComplain;
import com.torvarex.spiderMember.member.entity.MemberComplainModel;
import com.torvarex.spiderMember.member.entity.MemberMember;
import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.member.entity.MemberOther;
import com.torvarex.spiderMember.member.enums.MemberBlackEnum;
import com.torvarex.spiderMember.member.enums.MemberMemberEnum;
import com.torvarex.spiderMember.member.mapper.MemberComplainMapper;
import com.torvarex.spiderMember.member.service.LoginDeviceService;
import com.torvarex.spiderMember.member.service.MemberAddressService;
import com.torvarex.spiderMember.member.service.MemberBlackService;
import com.torvarex.spiderMember.member.service.MemberComplainService;
import com.torvarex.spiderMember.member.service.MemberMemberService;
import com.torvarex.spiderMember.member.service.MemberOtherService;
import com.torvarex.spiderMember.member.util.MemberRedisUtil;
import com.torvarex.spiderMember.member.vo.MemberComplainDeviceVo;
import com.torvarex.spiderMember.message.enums.MessageTypeEnum;
import com.torvarex.spiderMember.message.enums.TemplateTypeEnum;
import com.torvarex.spiderMember.message.service.AsyncSendMessageService;
import com.torvarex.spiderMember.util.InitConfigUtil;
import com.torvarex.spiderMember.util.PageUtil;
import com.torvarex.spiderMember.util.StringUtil;

import io.vavr.Tuple2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * getById and updateBatchById, used below, come from the MyBatis-Plus ServiceImpl base and work
 * through MemberComplainMapper.
 */
@Service
public class MemberComplainServiceImpl extends ServiceImpl<MemberComplainMapper, MemberComplain> implements MemberComplainService {

    private static final Logger log = LoggerFactory.getLogger(MemberComplainServiceImpl.class);

    /**
     * 86,400,000 ms, the minimum gap between two complaints of one member: after a complaint at
     * 10:00, a new one is refused until 10:00 the next day.
     */
    private  static final Long ONE_DAY_MILLIS = 24 * 60 * 60 *1000L;
    @Autowired
    private MemberComplainMapper memberComplainMapper;
    @Autowired
    private  MemberMemberService  memberMemberService;
    @Autowired
    private ESService esService;
    @Autowired
    private MemberOtherService memberOtherService;
    @Autowired
    private ComplainSendMessage complainSendMessage;
    @Autowired
    private MemberRedisUtil  memberRedisUtil;

    @Autowired
    private MemberBlackService memberBlackService;

    @Autowired
    private AsyncSendMessageService asyncSendMessageService;

    @Autowired
    private LoginDeviceService loginDeviceService;

    @Autowired
    private MemberAddressService memberAddressService;

    /**
     * At least one of mobile, openid or memberId is required, and each one given narrows the
     * lookup. The newest matching open complaint decides the outcome. If it is under a day old,
     * the call fails with the time the next complaint is allowed. If it is older, it is
     * overwritten in place with the new content and time. Only when none exists is a new row built
     * and passed to insertMemberComplain.
     */
    @Override
    public ResultDTO  memberComplain(String mobile, String openid,Long memberId,Integer type,String tenantid,String complainContent) {
        // Built per call and used only to render the allowed retry time in the failure message.
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if(StringUtil.isEmpty(mobile) && StringUtil.isEmpty(openid) && memberId == null){
            return ResultDTO.fail("请传入正确的参数");
        }

        LambdaQueryWrapper<MemberComplain> queryWrapper = new LambdaQueryWrapper<>();
        // A condition is added only for a non-empty argument. A type of null or 0 matches
        // complaints of any type, and only open (STATE_NO_EXPIRE) complaints are looked at.
        queryWrapper.eq(StringUtil.isNotEmpty(mobile), MemberComplain::getMobile, mobile)
                .eq(StringUtil.isNotEmpty(openid), MemberComplain::getOpenid, openid)
                .eq(!Objects.isNull(memberId), MemberComplain::getMemberId, memberId)
                .eq(type != null && type !=0, MemberComplain::getComplainType, type)
                .eq(MemberComplain::getState, MemberBlackEnum.STATE_NO_EXPIRE.getCode())
                .orderByAsc(MemberComplain::getState)
                .orderByDesc(MemberComplain::getComplainTime);
        // State is fixed to one value, so the ascending state order has no effect; the descending
        // time order puts the newest complaint first, and that is the one checked below.
        List<MemberComplain> memberComplains = memberComplainMapper.selectList(queryWrapper);
        MemberComplain complainModel = null;
        if (memberComplains.size() != 0){
            complainModel = memberComplains.get(0);
            Date complainTime = complainModel.getComplainTime();
            long nowTime = System.currentTimeMillis();
            long timeDifference = nowTime - complainTime.getTime();
            // Example: a complaint 23 hours old gives 82,800,000 ms, minus ONE_DAY_MILLIS is
            // negative, so the call fails; at 25 hours the result is positive and the old
            // complaint is reused.
            if (timeDifference-ONE_DAY_MILLIS < 0){
                String allowTime =  formatTime.format(new Date(complainTime.getTime() + ONE_DAY_MILLIS));
                return ResultDTO.fail("您已申诉，请于"+ allowTime +"后再次申诉!");
            }
        }

        // Only identifiers that were passed are set, so insertMemberComplain can choose its lookup
        // path from which fields are null.
        MemberComplain memberComplain = new MemberComplain();
        if (StringUtil.isNotEmpty(mobile)) {
            memberComplain.setMobile(mobile);
        }
        if(StringUtil.isNotEmpty(openid)){
            memberComplain.setOpenid(openid);
        }
        if(memberId != null){
            memberComplain.setMemberId(memberId);
        }
        memberComplain.setComplainType(type);
        memberComplain.setState(MemberBlackEnum.STATE_NO_EXPIRE.getCode());
        memberComplain.setComplainContent(complainContent);
        Date date = new Date();
        memberComplain.setComplainTime(date);
        try{
            // Reusing the open complaint skips insertMemberComplain, so the member lookup, the
            // restriction checks and the back office notice are not run again. Only content and
            // time change; type and identifiers stay as stored.
            if (complainModel != null){
                complainModel.setComplainContent(complainContent);
                complainModel.setComplainTime(date);
                memberComplainMapper.updateById(complainModel);
                return ResultDTO.success();
            }
            return insertMemberComplain(memberComplain,tenantid);
        }catch (Exception e){
            // Any failure in the update or the insert is printed and becomes the generic failure
            // result below.
            e.printStackTrace();
        }
        return ResultDTO.fail("内部异常");
    }

    /**
     * Lists every complaint, open or closed, that matches the given identifiers. Type is always
     * applied as an equality condition here, whereas memberComplain treats a null or 0 type as any
     * type.
     */
    @Override
    public ResultDTO getComplains(String mobile, String openid, Long memberId, Integer type,String tenantid) {
        if(StringUtil.isEmpty(mobile) && StringUtil.isEmpty(openid) && memberId == null){
            return ResultDTO.fail("请传入正确的参数");
        }
        try{
            LambdaQueryWrapper<MemberComplain> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(StringUtil.isNotEmpty(mobile), MemberComplain::getMobile, mobile)
                    .eq(StringUtil.isNotEmpty(openid), MemberComplain::getOpenid, openid)
                    .eq(!Objects.isNull(memberId), MemberComplain::getMemberId, memberId)
                    .eq(MemberComplain::getComplainType, type);
            List<MemberComplain> memberComplains = memberComplainMapper.selectList(queryWrapper);
            ResultDTO resultDTO = ResultDTO.success(memberComplains);
            resultDTO.setDescription("获取成功");
            return resultDTO;
        }catch (ServiceException e){
            e.printStackTrace();
            return ResultDTO.fail("内部异常");
        }
    }

    /**
     * Pages complaints through the mapper's selectPageById query, then enriches the rows of that
     * page. Page numbers below 1 become 1, and sizes below 1 become 10. Nickname and mobile come
     * from Elasticsearch for all members on the page, or from the Redis member cache when the
     * filter names one member. Limit reason and expiry come from the member's black record of the
     * same type as the complaint.
     */
    @Override
    public ResultDTO selectListById(MemberComplainModel memberComplainModel, Integer pageNumber, Integer pageSize) {
        try{
            if (pageNumber < 1) {
                pageNumber = 1;
            }
            if (pageSize < 1) {
                pageSize = 10;
            }
            PageQuery pageQuery = new PageQuery();
            pageQuery.setPageNumber(pageNumber);
            pageQuery.setPageSize(pageSize);
            // PageUtil turns the page request into a MyBatis-Plus Page for the mapper to fill, and
            // mapResult converts the filled page back into the response shape.
            Page<MemberComplainModel> page = PageUtil.mapQuery(pageQuery);
            page = memberComplainMapper.selectPageById(page, memberComplainModel);
            PageResult<MemberComplainModel> memberComplainPageResult = PageUtil.mapResult(page);

            if (CollectionUtils.isNotEmpty(memberComplainPageResult.getList())){
                Map<Long,JSONObject> memberMap = new HashMap<>();
                String tenantId = UserSession.get().getTenantId();
                List<MemberComplainModel> list = memberComplainPageResult.getList();
                // A set, so each member is searched and matched once even when it has several
                // complaints on the page.
                Set<Long> memberIds = list.stream().map(MemberComplain::getMemberId).collect(Collectors.toSet());
                // Without a member filter, every member on the page is fetched in one search; with
                // a filter, only that member id is read from the cache, so rows of any other
                // member keep their stored values.
                if(memberComplainModel.getMemberId() == null){
                    EsSearchVo esSearchVo = new EsSearchVo();
                    esSearchVo.setMemberIds(memberIds);
                    JSONObject search = esService.search(esSearchVo, tenantId);
                    // Each entry of the search's result array is keyed by its docId, which is
                    // matched against the row member ids; a missing nickname becomes an empty
                    // string.
                    if (!search.isEmpty()){
                        JSONArray esResult = search.getJSONArray("result");
                        List<EsDocLabelRelaVo> esDocList = JSON.parseObject(esResult.toString(), new TypeReference<List<EsDocLabelRelaVo>>() {});
                        if(esDocList!=null){
                            for (EsDocLabelRelaVo esDocLabelRelaVo : esDocList) {
                                JSONObject jsonObject = new JSONObject(4);
                                jsonObject.put("mobile",esDocLabelRelaVo.getMobile());
                                jsonObject.put("nickName",esDocLabelRelaVo.getNickName() == null ? "" : esDocLabelRelaVo.getNickName());
                                memberMap.put(esDocLabelRelaVo.getDocId(),jsonObject);
                            }
                        }
                    }
                }else{
                    // A member that is no longer found leaves the rows with their own values.
                    MemberModel memberModel = memberRedisUtil.getMemberModel(tenantId, memberComplainModel.getMemberId());
                    if (memberModel != null) {
                        JSONObject jsonObject = new JSONObject(4);
                        jsonObject.put("nickName",memberModel.getNickname());
                        jsonObject.put("mobile",memberModel.getMobile());
                        memberMap.put(memberModel.getId(),jsonObject);
                    }
                }

                //获取封禁解禁原因和时间
                Map<Integer, Map< Long, MemberBlack>> memberBlackMap = new HashMap<>();
                if (CollectionUtils.isNotEmpty(memberIds)){
                    // Black records of every type for all page members are loaded in a single
                    // call.
                    List<MemberBlack> memberBlacks = memberBlackService.selectListByIdList(new ArrayList<>(memberIds));
                    if (memberBlacks!= null){
                        // Records are grouped by black type and then keyed by member id. Of two
                        // records of one type for the same member, the last one read is kept.
                        memberBlackMap = memberBlacks.stream().
                                collect(Collectors.groupingBy(MemberBlack::getBlackType,Collectors.toMap(MemberBlack::getMemberId,e->e,(a,b)->b)));
                    }
                }
                // Empty defaults keep the row loop free of null checks when no record of a type
                // exists.
                Map<Long, MemberBlack> blackMap = new HashMap<>();
                Map<Long, MemberBlack> silenceMap = new HashMap<>();
               if(memberBlackMap.containsKey(MemberBlackEnum.COMPLAIN_TYPE_BLACK.getCode())){
                   blackMap = memberBlackMap.get(MemberBlackEnum.COMPLAIN_TYPE_BLACK.getCode());
               }
                if(memberBlackMap.containsKey(MemberBlackEnum.COMPLAIN_TYPE_SILENCE.getCode())){
                    silenceMap = memberBlackMap.get(MemberBlackEnum.COMPLAIN_TYPE_SILENCE.getCode());
                }

                // A row keeps its stored nickname and mobile unless member details were found.
                // Only ban and silence complaints get a limit reason and time, each from the
                // record whose black type equals the complaint type; device complaints get none.
                for(MemberComplainModel e : list) {
                    if(memberMap.containsKey(e.getMemberId())) {
                        e.setNickName(memberMap.get(e.getMemberId()).getString("nickName"));
                        e.setMobile(memberMap.get(e.getMemberId()).getString("mobile"));
                    }
                    if (Objects.equals(e.getComplainType(),  MemberBlackEnum.COMPLAIN_TYPE_BLACK.getCode()) && blackMap.containsKey(e.getMemberId())){
                        e.setLimitReason(blackMap.get(e.getMemberId()).getReason());
                        e.setLimitTime(blackMap.get(e.getMemberId()).getExpiretime());
                    }
                    if (Objects.equals(e.getComplainType(),  MemberBlackEnum.COMPLAIN_TYPE_SILENCE.getCode()) && silenceMap.containsKey(e.getMemberId())){
                        e.setLimitReason(silenceMap.get(e.getMemberId()).getReason());
                        e.setLimitTime(silenceMap.get(e.getMemberId()).getExpiretime());
                    }
                }
            }
            ResultDTO resultDTO = ResultDTO.success(memberComplainPageResult);
            resultDTO.setDescription("查询成功");
            return resultDTO;

        }catch (Exception e){
            // A failure anywhere, including in the search or the cache read, yields a failure
            // result instead of a partial page.
            e.printStackTrace();
            return ResultDTO.fail("内部异常");
        }
    }

    /**
     * Accepts the complaints with the given ids as the current operator. They are closed with the
     * pass method and the handling time, then read back, because the update objects hold no member
     * or type. Ban and silence complaints reset the member's status or silence flag and send a
     * message. Device complaints restore the saved login device and notify the contact number. An
     * empty or null id list changes nothing and returns an empty ResultDTO.
     */
    @Override
    public ResultDTO passComplain(List<Long> ids) {

        ResultDTO result = new ResultDTO();
       String  adminName = UserSession.get().getUserNick();
        String  tenantid = UserSession.get().getTenantId();

        List<MemberComplain> modelList = new ArrayList<>();
        // One timestamp is shared by every complaint closed in this call.
        Date newDate = new Date();
        if(CollectionUtils.isNotEmpty(ids)){

            for(int i = 0; i < ids.size(); i++){
                // Only the state, handling fields and id are set, so these objects carry no member
                // id or type; this is why the rows are selected again after the update.
                MemberComplain memberComplainModel = new MemberComplain();
                memberComplainModel.setState(MemberBlackEnum.STATE_EXPIRE.getCode());
                memberComplainModel.setHandleIdTime(newDate);
                memberComplainModel.setHandleIdMethod(MemberBlackEnum.HANDLE_METHOD_PASS.getCode());
                memberComplainModel.setHandleName(adminName);
                memberComplainModel.setId(ids.get(i));
                modelList.add(memberComplainModel);
            }

            try{
                // The update and all follow-up steps share one try, so a failure in any of them
                // returns the failure result.
                updateBatchById(modelList);
                LambdaQueryWrapper<MemberComplain> queryWrapper = new LambdaQueryWrapper<>();
                queryWrapper.in(MemberComplain::getId,ids);
                List<MemberComplain> complainModelList = memberComplainMapper.selectList(queryWrapper);

                // Grouped by complaint type and keyed by member id, so each member is restored and
                // notified once even when several of its complaints of one type are selected.
                Map<Integer, Map< Long, MemberComplain>> complainsByType = complainModelList.stream().collect(Collectors.groupingBy(MemberComplain::getComplainType, Collectors.toMap(MemberComplain::getMemberId, e -> e, (a, b) -> a)));

                // A type with no complaint in the selection keeps an empty map, and its branch
                // below is skipped.
                Map<Long,  MemberComplain> memberIdStatusMap = new HashMap<>();
                Map<Long,  MemberComplain> memberIdSilenceMap = new HashMap<>();
                Map<Long,  MemberComplain> memberIdDeviceMap = new HashMap<>();
                if(complainsByType.containsKey(MemberBlackEnum.COMPLAIN_TYPE_BLACK.getCode())){
                    memberIdStatusMap = complainsByType.get(MemberBlackEnum.COMPLAIN_TYPE_BLACK.getCode());
                }

                if (complainsByType.containsKey(MemberBlackEnum.COMPLAIN_TYPE_SILENCE.getCode())){
                    memberIdSilenceMap = complainsByType.get(MemberBlackEnum.COMPLAIN_TYPE_SILENCE.getCode());
                }

                if (complainsByType.containsKey(MemberBlackEnum.COMPLAIN_TYPE_DEVICE.getCode())){
                    memberIdDeviceMap = complainsByType.get(MemberBlackEnum.COMPLAIN_TYPE_DEVICE.getCode());
                }

                // A member with both a ban and a silence complaint in the selection appears in
                // both maps, so it gets both flags reset and two messages.
                if (!memberIdStatusMap.isEmpty()){
                    List<Long> memberIdList = new ArrayList<>(memberIdStatusMap.keySet());
                    memberIdList.forEach(e -> {
                        //将 status_flag 设置为 0
                        memberMemberService.handleMemberStatus(tenantid, 0, e, null,null);
                    });
                    //发送短信
                    complainSendMessage.passSendMessage(memberIdList,tenantid);
                }

                if (!memberIdSilenceMap.isEmpty()){
                    List<Long> memberIdList = new ArrayList<>(memberIdSilenceMap.keySet());
                    memberIdList.forEach(e -> {
                        //将 silenceFlag 设置为 0
                        memberMemberService.handleMembersilenceFlag(tenantid,0,e,null,null);
                    });
                    //发送短信
                    complainSendMessage.passSendMessage(memberIdList,tenantid);
                }


                // Every device complaint recreates the login device saved with it. A notice then
                // goes to each complaint's contact number, paired with the account mobile.
                // Complaints without a contact number are not notified.
                if (!memberIdDeviceMap.isEmpty()){
                    // The full filtered list is used here, not the per-member map, so several
                    // device complaints of one member each restore their own device and each send
                    // a notice.
                    Collection<MemberComplain> complains = complainModelList.stream()
                            .filter(c -> Objects.equals(c.getComplainType(), MemberBlackEnum.COMPLAIN_TYPE_DEVICE.getCode())).collect(Collectors.toList());
                    //处理用户登录设备
                    complains.forEach(this::handleMemberLoginDevice);
                    //发送短信
                    List<Tuple2<String, String>> mobileList = complains.stream()
                            .filter(complain -> StringUtil.isNotEmpty(complain.getContactNumber()))
                            .map(data -> new Tuple2<>(data.getMobile(), data.getContactNumber())).collect(Collectors.toList());
                    complainSendMessage.passLoginDeviceSendMessage(mobileList);
                }
                result = ResultDTO.success("恢复账号成功");
            }catch (Exception e){
                e.printStackTrace();
                return ResultDTO.fail("出现异常,恢复账号失败");
            }
        }
        return result;
    }

    /**
     * Rejects the complaints with the given ids and stores the reason as handling content. As in
     * passComplain, they are closed first and then read back, but no account flag or device is
     * changed. Ban and silence complaints send the rejection reason to their members, and device
     * complaints notify each contact number.
     */
    @Override
    public ResultDTO unPassComplain(List<Long> ids, String unPassReason) {
        ResultDTO result = new ResultDTO();
        String  adminName = UserSession.get().getUserNick();
        String  tenantid = UserSession.get().getTenantId();

        List<MemberComplain> modelList = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(ids)){
            Date newDate = new Date();
            for(int i = 0; i < ids.size(); i++){
                MemberComplain memberComplainModel = new MemberComplain();
                memberComplainModel.setState(MemberBlackEnum.STATE_EXPIRE.getCode());
                memberComplainModel.setHandleIdTime(newDate);
                memberComplainModel.setHandleIdMethod(MemberBlackEnum.HANDLE_METHOD_UN_PASS.getCode());
                memberComplainModel.setHandleName(adminName);
                memberComplainModel.setHandleContent(unPassReason);
                memberComplainModel.setId(ids.get(i));
                modelList.add(memberComplainModel);
            }


        }
        try{
            updateBatchById(modelList);
            LambdaQueryWrapper<MemberComplain> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.in(MemberComplain::getId,ids);
            List<MemberComplain> complainModelList = memberComplainMapper.selectList(queryWrapper);
            // Logs the re-read rows, so the handled complaints appear in the log with their stored
            // values.
            log.info("操作的申述信息：{}",complainModelList.toString());
            // A type missing from the selection gives null here, which is why each list is checked
            // with isNotEmpty before use.
            Map<Integer, List<MemberComplain>> listMap = complainModelList.stream().collect(Collectors.groupingBy(MemberComplain::getComplainType));
            List<MemberComplain> blackComplains = listMap.get(MemberBlackEnum.COMPLAIN_TYPE_BLACK.getCode());
            List<MemberComplain> silenceComplains = listMap.get(MemberBlackEnum.COMPLAIN_TYPE_SILENCE.getCode());
            List<MemberComplain> memberComplains = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(blackComplains)){
                memberComplains.addAll(blackComplains);
            }

            if (CollectionUtils.isNotEmpty(silenceComplains)){
                memberComplains.addAll(silenceComplains);
            }

            // Not deduplicated: a member with two complaints in the selection, of one type or of
            // both, appears once per complaint in the list given to the messenger.
            List<Long>memberIdList = memberComplains.stream().map(MemberComplain::getMemberId).collect(Collectors.toList());
            //发送短信
            complainSendMessage.unpassSendMessage(memberIdList,tenantid,unPassReason);

            List<MemberComplain> deviceComplains = listMap.get(MemberBlackEnum.COMPLAIN_TYPE_DEVICE.getCode());
            // Same pairing as in passComplain: account mobile with contact number, with complaints
            // lacking a contact number skipped, and the reason passed along.
            if (CollectionUtils.isNotEmpty(deviceComplains)){
                //发送短信
                List<Tuple2<String, String>> mobileList = deviceComplains.stream()
                        .filter(complain -> StringUtil.isNotEmpty(complain.getContactNumber()))
                        .map(data -> new Tuple2<>(data.getMobile(), data.getContactNumber())).collect(Collectors.toList());
                complainSendMessage.unpassLoginDeviceSendMessage(mobileList,unPassReason);
            }
            result = ResultDTO.success("操作成功");
        }catch (Exception e){
            e.printStackTrace();
            return ResultDTO.fail("出现异常,操作账号失败");
        }
        return result;
    }


    /**
     * Restores the login device captured when the device complaint was filed. The stored JSON is
     * parsed into a LoginDevice and handed to createIfNotExists. A complaint without stored device
     * JSON is skipped.
     */
    private void handleMemberLoginDevice(MemberComplain memberComplain) {
        String complainLoginDevice = memberComplain.getLoginDevice();
        if (StringUtil.isNotEmpty(complainLoginDevice)){
            LoginDevice device = JSONObject.parseObject(complainLoginDevice, LoginDevice.class);
            loginDeviceService.createIfNotExists(device);
        }
    }

    /**
     * Returns one complaint for the audit view. A null id or an unknown complaint fails an Assert,
     * and the catch turns that message into the failure description. Non-device complaints are
     * returned as stored. Device complaints are copied into MemberComplainDeviceVo and extended
     * with the member's real name, id card, email and area names, the latest recorded login device
     * and the device captured at complaint time.
     */
    @Override
    public ResultDTO detail(Long auditId) {
        try {

            Assert.notNull(auditId,"id is null");
            MemberComplain memberComplain = this.getById(auditId);
            Assert.notNull(memberComplain,String.format("根据id=%s未查询到存在的申诉信息",auditId));
            if (!Objects.equals(MemberBlackEnum.COMPLAIN_TYPE_DEVICE.getCode(),memberComplain.getComplainType())){
                return ResultDTO.success(memberComplain);
            }
            MemberComplainDeviceVo memberComplainDeviceVo = new MemberComplainDeviceVo();
            BeanUtils.copyProperties(memberComplain,memberComplainDeviceVo);

            String tenantId = UserSession.get().getTenantId();
            MemberModel memberModel = memberRedisUtil.getMemberModel(tenantId, memberComplain.getMemberId());
            // A member missing from the cache is answered with code 0011 and a message instead of
            // the complaint details.
            if (memberModel == null) {
                JSONObject message = new JSONObject();
                message.put("messageInfo","此用户已注销");
                return new ResultDTO(message,"0011","success");
            }
            memberComplainDeviceVo.setIdName(memberModel.getIdName());
            memberComplainDeviceVo.setMemberIdCard(memberModel.getIdCard());
            memberComplainDeviceVo.setMemberEmail(memberModel.getEmail());

            // Area, city and province ids are fetched in one call. Null ids are left out, and a
            // name missing from the result leaves its field null.
            List<Long> areaList = new ArrayList<>();
            if(memberModel.getAreaId()!=null){
                areaList.add(memberModel.getAreaId());
            }
            if(memberModel.getAreaCityId()!=null){
                areaList.add(memberModel.getAreaCityId());
            }
            if(memberModel.getAreaProvinceId()!=null){
                areaList.add(memberModel.getAreaProvinceId());
            }

            if (!areaList.isEmpty()){
                List<MemberArea> memberAreaModels = memberAddressService.getAreaListByIds(areaList);
                if(memberAreaModels != null){
                    //组装用户地址信息
                    Map<Long, String> areaMap = memberAreaModels.stream().collect(Collectors.toMap(MemberArea::getId, MemberArea::getName));
                    memberComplainDeviceVo.setAreaName(areaMap.get(memberModel.getAreaId()));
                    memberComplainDeviceVo.setAreaCityName(areaMap.get(memberModel.getAreaCityId()));
                    memberComplainDeviceVo.setAreaProvinceName(areaMap.get(memberModel.getAreaProvinceId()));
                }
            }



            //用户在平台上最近的一次登录设备信息
            Optional<LoginDevice> latestLoginDevice = loginDeviceService.getLatestLoginDevice(memberComplain.getMemberId());
            // Left unset when the service returns no login device.
            latestLoginDevice.ifPresent(memberComplainDeviceVo::setLatestLoginDevice);

            //账号申诉时用户登录的设备信息
            String loginDevice = memberComplain.getLoginDevice();
            // This is the same JSON that passComplain parses and recreates on acceptance, so the
            // view shows the device that acceptance would restore.
            if (StringUtil.isNotEmpty(loginDevice)){
                LoginDevice device = JSONObject.parseObject(loginDevice, LoginDevice.class);
                memberComplainDeviceVo.setNewLoginDevice(device);
            }
            return ResultDTO.success(memberComplainDeviceVo);
        }catch (Exception e){
            log.error("get complain detail error",e);
            return ResultDTO.fail(e.getMessage());
        }
    }

    /**
     * Finds the member a new complaint belongs to and inserts the complaint only when the disputed
     * restriction is in place. A mobile is looked up in Elasticsearch when esFlagApi is true,
     * otherwise in the member table. A member id alone is looked up in the Redis cache, and an
     * openid is followed through the third-party account table to its member. If no path finds a
     * member, the call fails.
     */
    private ResultDTO insertMemberComplain(MemberComplain memberComplain,String tenantid){

        MemberModel memberModelOld = null;
        String mobile = memberComplain.getMobile();
        Long id = memberComplain.getMemberId();
        // Mobile takes priority: when both mobile and member id are given, only the mobile drives
        // the lookup.
        if(StringUtil.isNotEmpty(mobile) || id != null){
            MemberModel memberModel = new MemberModel();
            // Both values go into the probe model; the table query below matches on mobile alone.
            memberModel.setMobile(mobile);
            memberModel.setId(id);
            if( StringUtil.isNotEmpty(mobile)){

                // Compared with the literal "true", so any other value, or a missing one, takes
                // the database path.
                if ("true".equals(InitConfigUtil.getValue("esFlagApi"))) {
                    memberModelOld = esService.getMemberModelByEs(tenantid, memberModel);
                    if( memberModelOld == null){
                        return ResultDTO.fail("该用户不存在");
                    }
                }else{
                    LambdaQueryWrapper<MemberMember> queryWrapper = new LambdaQueryWrapper<>();
                    queryWrapper.eq(MemberMember::getMobile,mobile);
                    // selectOne expects at most one member per mobile; if it throws,
                    // memberComplain's catch turns that into its generic failure.
                    MemberMember memberMember = memberMemberService.getBaseMapper().selectOne(queryWrapper);
                    if( memberMember == null){
                        return ResultDTO.fail("该用户不存在");
                    }
                    memberModelOld =  BeansConvert.INSTANCE.memberToModel(memberMember);
                }
            }else{
                // A member id without a mobile is checked only against the cache; a cache miss
                // leaves memberModelOld null and ends in the not-found result.
                memberModelOld =  memberRedisUtil.getMemberModel(tenantid, id);
            }
        }else{
            // Only the openid remains here; a missing third-party account, or one without a uid,
            // also leaves the member unresolved.
            LambdaQueryWrapper<MemberOther> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(MemberOther::getOpenid, memberComplain.getOpenid());
            MemberOther memberOtherModel = memberOtherService.getBaseMapper().selectOne(queryWrapper);
            if ( memberOtherModel != null && memberOtherModel.getUid() != null ){
                MemberMember memberMember = memberMemberService.getBaseMapper().selectById(memberOtherModel.getUid());
                if(memberMember != null ){
                    // On the openid path, a ban complaint for an account whose status equals
                    // STATUS_FLAG_1 is refused.
                    if(Objects.equals(MemberBlackEnum.COMPLAIN_TYPE_BLACK.getCode(),memberComplain.getComplainType()) &&
                            Objects.equals(memberMember.getStatus(), MemberMemberEnum.STATUS_FLAG_1.getCode())){
                        return ResultDTO.fail("该账号并未禁用，请确认!");
                    }
                    memberModelOld = BeansConvert.INSTANCE.memberToModel(memberMember);
                    // The openid path fills in the account mobile, so the stored complaint, and
                    // later the device notices, carry it.
                    memberComplain.setMobile(memberModelOld.getMobile());
                }
            }
        }

        if(memberModelOld!=null){
            // Applies to every lookup path; on the openid path a ban complaint of this kind was
            // already refused above with its own message.
            if (Objects.equals(MemberBlackEnum.COMPLAIN_TYPE_BLACK.getCode(),memberComplain.getComplainType()) &&
                    Objects.equals(memberModelOld.getStatus(),MemberMemberEnum.STATUS_FLAG_1.getCode())){
                return ResultDTO.fail("该用户未被冻结，无须申诉");
            }

            // A silence complaint needs a silence flag other than SILENCE_FLAG_0; device
            // complaints pass without any state check.
            if(Objects.equals(MemberBlackEnum.COMPLAIN_TYPE_SILENCE.getCode(),memberComplain.getComplainType()) &&
                    Objects.equals(memberModelOld.getSilenceFlag(),MemberMemberEnum.SILENCE_FLAG_0.getCode())) {
                return ResultDTO.fail("该用户未被禁言，无须申诉");
            }

            try{
                // The resolved member id replaces any id passed in, so a mobile lookup binds the
                // complaint to that mobile's member.
                memberComplain.setMemberId(memberModelOld.getId());
                memberComplainMapper.insert(memberComplain);
                Map<String, Object> map = new HashMap<>(2);
                map.put("userName",memberModelOld.getNickname());
                // The back office notice carries only the member's nickname, as userName, and is
                // sent only after the insert succeeds.
                asyncSendMessageService.sendAsyncToBack(MessageTypeEnum.CMC, TemplateTypeEnum.MEMBER_SHENGSU_MESSAGE,map);
                return  ResultDTO.success("申诉提交成功！");
            }catch (Exception e){
              // An insert or notice error is printed and reported as a complaint error.
              e.printStackTrace();
            }
            return ResultDTO.fail("申诉出错");
        }
        return ResultDTO.fail("用户不存在，无须申诉");
    }

}
