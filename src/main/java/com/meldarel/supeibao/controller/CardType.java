/*
 * Enumerates the claim document categories, each pairing a numeric code with a Chinese display
 * label. It also offers two static lookups keyed by the constant's identifier string: one returns
 * the label and one returns a sort rank. The lookups take plain strings rather than enum
 * instances, so callers can pass a key straight from text data. Neither lookup reads the enum
 * constants, so a new constant needs matching entries added to both methods.
 */
package com.meldarel.supeibao.controller;

import java.util.HashMap;

public enum CardType {
    /** 账户证明 */
    accountCertificate(1, "账户证明"),
    /** 申请人身份证明 */
    applicantsOfIdentity(2,"申请人身份证明"),
    /** 受益人身份证明 */
    benificiaryOfIdentity(3,"受益人身份证明"),
    /** 费用清单 */
    chargeList(4,"费用清单"),
    /** 索赔申请 */
    claimForm(5,"索赔申请"),
    /** 委托人身份证明 */
    clientsOfIdentity(6,"委托人身份证明"),
    /** 出险人身份证明 */
    dangerOfIdentity(7,"出险人身份证明"),
    /** 伤残鉴定书 */
    disabilityAppraisal(8,"伤残鉴定书"),
    /** 上门签收单 */
    doorSign(9,"上门签收单"),
    /** 交接清单 */
    handoverList(10,"交接清单"),
    /** 身份证 */
    idcard(11,"身份证"),
    /** 身份证明 */
    identity(12,"身份证明"),
    /** 病例 */
    medical(13,"病例"),
    /** 医疗资料 */
    medicalItem(14,"医疗资料"),
    /** 特种疾病病历 */
    medicalRecordsOfSpecialDiseases(15,"特种疾病病历"),
    /** 其他单据 */
    other(16,"其他单据"),
    /** 领款人身份证明 */
    payeeOfIdentity(17,"领款人身份证明"),
    /** 收据 */
    receipt(18,"收据"),
    /** 索赔申请单 */
    requisition(19,"索赔申请单"),
    /** 退件清单 */
    withdrawalList(20,"退件清单");
    // 成员变量  
    private final int value;  
    /**
     * Display label, distinct from the built-in name(): name() returns the identifier such as
     * "idcard", while getName returns its Chinese label.
     */
    private final String name;
    // 构造方法  
    private CardType(int value, String name) {  
        this.value = value;  
        this.name = name;  
    }
    // 普通方法  
    public int getValue() {  
        return value;  
    }
    // 普通方法  
    public String getName() {  
        return name;  
    }

    /**
     * Builds a fresh map on every call and looks up the exact, case-sensitive identifier. An
     * unknown key or null yields null rather than an exception, unlike CardType.valueOf; for
     * example "receipt" returns the same label as the receipt constant.
     */
    public static String getTypeNameByTypeKey(String typeKey){
        HashMap<String,String> kAndV = new HashMap<>();
        kAndV.put("accountCertificate"                  ,"账户证明");
        kAndV.put("applicantsOfIdentity"                ,"申请人身份证明");
        kAndV.put("benificiaryOfIdentity"               ,"受益人身份证明");
        kAndV.put("chargeList"                          ,"费用清单");
        kAndV.put("claimForm"                           ,"索赔申请");
        kAndV.put("clientsOfIdentity"                   ,"委托人身份证明");
        kAndV.put("dangerOfIdentity"                    ,"出险人身份证明");
        kAndV.put("disabilityAppraisal"                 ,"伤残鉴定书");
        kAndV.put("doorSign"                            ,"上门签收单");
        kAndV.put("handoverList"                        ,"交接清单");
        kAndV.put("idcard"                              ,"身份证");
        kAndV.put("identity"                            ,"身份证明");
        kAndV.put("medical"                             ,"病例");
        kAndV.put("medicalItem"                         ,"医疗资料");
        kAndV.put("medicalRecordsOfSpecialDiseases"     ,"特种疾病病历");
        kAndV.put("other"                               ,"其他单据");
        kAndV.put("payeeOfIdentity"                     ,"领款人身份证明");
        kAndV.put("receipt"                             ,"收据");
        kAndV.put("requisition"                         ,"索赔申请单");
        kAndV.put("withdrawalList"                      ,"退件清单");

        return kAndV.get(typeKey);
    }


    /**
     * Ranks a key for ordering documents, independent of the value field: "requisition" gets 1, so
     * it sorts before "receipt" at 2. Keys with no branch ("claimForm", "idcard", "medical",
     * "other") and any unknown string all share 17 and sort last. A null key throws
     * NullPointerException on the first equals call.
     */
    public static int getSortKey(String typeKey){
        return typeKey.equals("requisition") ? 1 :
                typeKey.equals("receipt") ? 2 :
                typeKey.equals("chargeList") ? 3 :
                typeKey.equals("medicalItem") ? 4 :
                typeKey.equals("medicalRecordsOfSpecialDiseases") ? 5 :
                typeKey.equals("identity") ? 6 :
                typeKey.equals("applicantsOfIdentity") ? 7 :
                typeKey.equals("dangerOfIdentity") ? 8 :
                typeKey.equals("clientsOfIdentity") ? 9 :
                typeKey.equals("benificiaryOfIdentity") ? 10 :
                typeKey.equals("payeeOfIdentity") ? 11 :
                typeKey.equals("accountCertificate") ? 12 :

                typeKey.equals("doorSign") ? 13: //上门签单
                typeKey.equals("disabilityAppraisal") ? 14://伤残鉴定书
                typeKey.equals("handoverList") ? 15://交接清单
                typeKey.equals("withdrawalList") ? 16://退件清单
                17;



    }

}
