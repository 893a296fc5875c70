/*
 * Adds and strips the head layer. Encoding wraps the ReqBody list with a head carrying the seq, a
 * serialized login ticket, a device description, the GUID and the version. Decoding checks the
 * response head and passes the body list on. A successful response also stores the head's GUID,
 * and the next buildRepHead sends that value.
 */
package com.tencent.grobot.presenter.transport.codec;

import com.tencent.grobot.DeviceUtils;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.GameParameters;
import com.tencent.grobot.presenter.jce.MsdkBackstageTicket;
import com.tencent.grobot.presenter.jce.PkgReqBody;
import com.tencent.grobot.presenter.jce.PkgRspBody;
import com.tencent.grobot.presenter.jce.ReqBody;
import com.tencent.grobot.presenter.jce.ReqHead;
import com.tencent.grobot.presenter.jce.RspHead;
import com.tencent.grobot.presenter.jce.Ticket;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.presenter.transport.OutContext;

import java.util.ArrayList;
import java.util.List;

public class EncryptBodyInterceptor implements IInterceptor{

    @Override
    public OutContext encoderProcess(int requestId,Object inContext) {

        if(inContext == null){
            return null;
        }

        // The input is cast to ArrayList for the body field, so any other List implementation
        // throws here.
        List<ReqBody> toBeEncodedContext = (ArrayList<ReqBody>)inContext;
        PkgReqBody pkgReqBody = new PkgReqBody();
        ReqHead reqHead = buildRepHead(requestId);
        pkgReqBody.head = reqHead;
        pkgReqBody.body = (ArrayList<ReqBody>)toBeEncodedContext;
        return new OutContext(0,pkgReqBody);
    }

    @Override
    public OutContext decoderProcess(Object inContext) {

        if(inContext == null || !(inContext instanceof PkgRspBody)){
            return null;
        }

        PkgRspBody pkgRspBody = (PkgRspBody)inContext;
        RspHead rspHead = pkgRspBody.head;
        // On iRet 0 the server's GUID is saved. A missing head gives -202, and any other iRet is
        // passed through with the body kept, although the chain stops.
        if(rspHead != null && rspHead.iRet == 0){
            DeviceUtils.setGUID(rspHead.guid);
            return new OutContext(0,pkgRspBody.body);
        }
        else{
            return new OutContext(rspHead == null ? -202 : rspHead.iRet,pkgRspBody.body);
        }
    }

    public ReqHead buildRepHead(int seq) {
        ReqHead reqHead = new ReqHead();
        reqHead.seq = seq;
        reqHead.ticket = getTicket();
        reqHead.encodingType = 0;
        // Produces a string such as Android_<system>_<version>_(<brand>_<model>). The app version
        // is also sent on its own in version.
        reqHead.deviceInfo = "Android" + "_" + DeviceUtils.getSystemVersion() + "_" + DeviceUtils.getVerName() + "_(" + DeviceUtils.getDeviceBrand() + "_" + DeviceUtils.getSystemModel() + ")";
        reqHead.guid = DeviceUtils.getGUID();
        reqHead.version = DeviceUtils.getVerName();
        return reqHead;
    }

    private Ticket getTicket() {
        MsdkBackstageTicket msdkTicket = new MsdkBackstageTicket();
        GameParameters gameParameter = GRobotApplication.getInstance().getGameParam();
        // Without game parameters, the ticket struct is serialized with its default field values.
        if(gameParameter != null){
            msdkTicket.appid = gameParameter.appid;
            msdkTicket.openid = gameParameter.openid;
            msdkTicket.accesstoken = gameParameter.accessToken;
            msdkTicket.logintype = gameParameter.loginType;
            msdkTicket.enc = gameParameter.enc;
            msdkTicket.sig = gameParameter.sig;
            msdkTicket.timestamp = gameParameter.timestamp;
        }
        Ticket ticket = new Ticket();
        ticket.loginType = 3; // 强制为3
        // The login struct travels as its own JCE bytes inside Ticket.
        ticket.ticket = JceUtils.jceObj2Bytes(msdkTicket);
        return ticket;
    }

}
