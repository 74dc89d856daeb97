/*
 * Serves as one all-purpose data record for the app's lists and details: a flat set of public,
 * mostly String fields, with nested lists of the same type for child entries. It extends a pinyin
 * index bean, giving getTarget the name used for alphabetic indexing, and implements Serializable,
 * the interface Intent extras and Bundles need for such objects. Identity rests only on id,
 * through equals and hashCode.
 */
package com.dorrivik.elderlyhealthservices.bean;

import android.text.TextUtils;

import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.indexbar.bean.BaseIndexPinyinBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class ListBean extends BaseIndexPinyinBean implements Serializable {
    /**
     * Sole key for equality and hashing; two records from different lists with the same id count
     * as the same bean.
     */
    public String id;
    public String title;
    public String content;
    public String img;
    public String cateId;
    public String createDate;
    /**
     * Selection flag for checkable rows; false until set.
     */
    public boolean isCheck;
    public String skuId;
    public String skuname;
    /**
     * Amounts such as price, balance and money are Strings too, so formatting and sums are left to
     * callers.
     */
    public String price;
    public String manMoney;
    public String syMoney;
    public String txNum;
    public String kd;
    public String linkId;
    public String visetId;
    /**
     * Lists of ListBean nest records of the same class, so a whole tree is serialized together
     * with its root.
     */
    public ArrayList<ListBean> skuList;
    /**
     * Starts as an empty list, unlike most list fields here, so callers can add images without a
     * null check.
     */
    public ArrayList<String> imgs = new ArrayList<>();
    public String skunameid;
    public ArrayList<ListBean> skuNameList;
    public ArrayList<SlideshowListBean> specificationList;
    public String specName;
    /**
     * Like most numeric values here, kept as a String; arithmetic needs parsing first, for example
     * num "2" to the int 2.
     */
    public String num;
    /**
     * int rather than String, so an unset value reads as 0.
     */
    public int stock;
    public String specId;
    public String specificationName;
    public String bankNo;
    public String bank;
    public String bkName;
    public String idcard;
    public String name;
    public String state;
    public String balance1;
    public String model;
    public String saddress;
    public String dno;
    public String kes;
    public String date;
    public String sdate;
    public String address;
    public String pinyin;
    public String image;
    public String isReal;
    public String uaddress;
    public String uid;
    public String jiuName;
    public String jiuBirthDay;
    public String jiuSex;
    public String huname;
    public String peopNum;
    /**
     * Also created empty; other ListBean lists such as skuList, sub and subs stay null until
     * assigned.
     */
    public ArrayList<ListBean> dataList = new ArrayList<>();
    public String phone;
    public String jiuPhone;
    public String isYaoq;
    public String juInfo;
    public String jsState;
    public String jsReason;
    public String isVip;
    public String zhiw;
    public String uphone;
    public ArrayList<ListBean> sub;
    /**
     * Defaults to "0" so a balance can be shown before any value is assigned; the same holds for
     * yiding, sheng, gya, dya, xuet and zhuanNum.
     */
    public String balance = "0";
    public String price1;
    public String yueDate;
    public String peiName;
    public String peiPhone;
    public String peiAddress;
    public String uimg;
    public String isFollow;
    public String scNum;
    public String type;
    public String score;
    public String itype;
    public String zhiWei;
    public String conUrl;
    public String label;
    public String lng;
    public String lat;
    public String isAddHaoy;
    public String yiding = "0";
    public String remark;
    public ArrayList<ListBean> subs;
    public String fenshu;
    public String sales;
    public String integral;
    public String sprovince;
    public String scity;
    public String sregion;
    public String chengXin;
    public String hpNum;
    public ArrayList<ListBean> lvliList;
    public ArrayList<ListBean> xuetList;
    public String daNum;
    public String birthDay;
    public String xtNum;
    public String orderNo;
    public String xsState;
    public String xsReason;
    public String sheng = "0";
    /**
     * Empty rather than null, like rname, rphone and raddress, so string concatenation does not
     * produce the text "null".
     */
    public String cateName = "";
    public String zfbPhone;
    public String zfbName;
    public String zfbZh;
    public String cdate;
    public String age;
    public String version;
    public String huId;
    public String isCang;
    public String payType;
    public String url;
    public String city;
    public String couponMoney;
    public String distance;
    public String bingContent;
    public String serverTime;
    public String linkUrl;
    public String hplv;
    public String qunName;
    public String refundId;
    public int memberType;
    public String jiuIdcard;
    public String erCode;
    public String heCode;
    public String isLing;
    public String vipEndDate;
    public String isBao;
    public String djBalance;
    public String isZan;
    public String zanNum;
    public String yyNum;
    public String shanInfo;
    public String tiInfo;
    public String fwNum;
    public String hasCar;
    public String carName;
    public String chepai;
    public String vin;
    public String xpyNum;
    public String syx;
    public String xuel;
    public String zizhi;
    public String zhuany;
    /**
     * Image lists other than imgs start null and need a check before iterating.
     */
    public ArrayList<String> tuiImg;
    public ArrayList<String> tuiImgs;
    public String vipImg;
    public String qunNum;
    public String qianNUm;
    public String qunImg;
    public String isDefault;
    public String gya = "0";
    public String dya = "0";
    public String xuet = "0";
    public String startAdd;
    public String endAdd;
    public ArrayList<ListBean> jiaoyList;
    public String diMoney;
    public ArrayList<ListBean> xueyList;
    public String todayFee;
    public String nickName;
    public String activityId;
    public String status;
    public String zhongDate;
    public String smoney;
    public String dactMoney;
    public String rname = "";
    public String rphone = "";
    public String raddress = "";
    public String idcardImg2;
    public String idcardImg1;
    public String isYaoqCheck;
    public String hdNum;
    public String erImg;
    public String isOpenErcode;
    public String startDate;
    public String endDate;
    public String baoDate;
    public String baoNum;
    public String chufaDate;
    public String jqx;
    public String pingNum;
    public String tuiCdate;
    public String tuiSdate;
    public String tuiNum;
    public String tuiInfo;
    public String tuiJuInfo;
    public String tuiMoney;
    public String shareUname;
    public String dayMoney;
    public String level;
    public String shareCode;
    public String kdname;
    public String hospital;
    public String hospitalName;
    public String kdno;
    public String nickname;
    public String totalFee;
    public String serverImg;
    public String sz;
    public String serverName;
    public String orderNum;
    public String totalCount;
    public String todayCount;
    public String nation;
    public String height;
    public String uname;
    public String sex;
    public String icon;
    public String prodId;
    public String uno;
    public String seniority;
    public String prodName;
    public String zhuanNum = "0";
    public String zhe;
    public String info;
    public String cancelInfo;
    public String count;
    public String headImg;
    public String irole;
    public String khh;
    public String money;
    public String realName;
    public String school;
    public String smReason;
    public String smState;
    public String subId;
    public String tuiContent;
    public String video;

    /**
     * Two beans are equal when their ids match, and two beans with a null id also count as equal.
     * List lookups such as contains and remove depend on this, and hashed sets and maps on
     * hashCode, which hashes the id alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        ListBean listBean = (ListBean) obj;
        return Objects.equals(id, listBean.id);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id; since id is public, changing it while the bean
        // sits in a HashSet or HashMap leaves it stored under the old hash.
        return Objects.hashCode(id);
    }

    /**
     * Supplies the string that the pinyin index base class works from.
     */
    @Override
    public String getTarget() {
        // TextUtils.isEmpty covers both null and "": with name "" and uname "abc" the result is
        // "abc", and if both are empty uname is returned as it is, possibly null.
        if (TextUtils.isEmpty(name)) {
            return uname;
        } else {
            return name;
        }
    }

}
