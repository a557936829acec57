/*
 * Holds the data for one notification as a plain bean. Every field starts null, and no setter
 * checks its value. ENOXENotification fills it and hands it to the sender. Each getter returns
 * exactly what its setter last stored.
 */
package com.lanvebex.xcadexport.notifications;

import java.util.List;

public class ENOXENotificationData {
    
    /**
     * The recipient list is stored by reference, not copied, so later changes to the caller's list
     * show up here.
     */
    private List<String> toList = null;
    private String app_ID = null;
    private String notificationType = null;
    private String platformID = null;
    private String componentType = null;
    /**
     * Keys that pick the setting for success and failure notifications. Whether a notification is
     * sent for a given status depends on the consumer of these keys.
     */
    private String successNotifId= null;
    private String failNotifId= null;
    private String notifKey= null;
    /**
     * Message keys: msgId for the normal message and failedMsgId for the failure message.
     */
    private String msgId= null;
    private String failedMsgId = null;
    
    /**
     * Per-job values, set for each job, while the fields above are filled from constants.
     */
    private String strJobId = null;
    private String strJobTitle  = null;
    private String strJobStatus  = null;
    /**
     * Empty rather than null when the job succeeded or failed without an ENOXEException.
     */
    private String strErrorCode = null;
    
    public List<String> getToList() {
        return toList;
    }
 
    public void setToList(List<String> toList) {
        this.toList = toList;
    }
    
    public void setPlatformID(String platformID){
        this.platformID = platformID;
     }
     
     public String getPlatformID() {
        return this.platformID;
     }
    
    public void setAppID(String app_ID){
       this.app_ID = app_ID;
    }
    
    public String getAppID() {
        return this.app_ID;
    }
    
    public void setNotificationType(String notificationType){
        this.notificationType = notificationType;
     }
     
     public String getNotificationType() {
        return this.notificationType;
     }
     
    public void setComponentType(String componentType){
      this.componentType = componentType;
    }
    
    public String getComponentType() {
        return this.componentType;
    }
         
    public void setSuccessNotifId(String successNotifId){
        this.successNotifId = successNotifId;
    }
     
    public String getSuccessNotifId() {
        return this.successNotifId;
    }
     
    public void setFailNotifId(String failNotifId){
        this.failNotifId = failNotifId;
    }
     
    public String getFailNotifId(){
        return this.failNotifId;
    }
    
    public void setNotificationKey(String notifKey){
        this.notifKey = notifKey;
    }
     
    public String getNotificationKey(){
        return this.notifKey;
    }
    
    public void setMsgId(String msgId){
        this.msgId = msgId;
    }
     
    public String getMsgId(){
        return this.msgId;
    }
    
    public void setFailedMsgId(String failedMsgId){
        this.failedMsgId = failedMsgId;
    }
     
    public String getFailedMsgId(){
        return this.failedMsgId;
    }
    
    public void setJobId(String strJobId){
        this.strJobId = strJobId;
    }
     
    public String getJobId(){
        return this.strJobId;
    }
    
    public void setJobTitle(String strJobTitle){
        this.strJobTitle = strJobTitle;
    }
     
    public String getJobTitle(){
        return this.strJobTitle;
    }
    
    public void setJobStatus(String strJobStatus){
        this.strJobStatus = strJobStatus;
    }
     
    public String getJobStatus(){
        return this.strJobStatus;
    }
    
    public void setErrorCode(String strErrorCode){
        this.strErrorCode = strErrorCode;
    }
     
    public String getErrorCode(){
        return this.strErrorCode;
    }
    
}// End of Class
