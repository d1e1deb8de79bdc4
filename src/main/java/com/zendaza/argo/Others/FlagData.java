/*
 * Maps upper-case code names to resource ids held in AppResources through the nested Country enum,
 * where each constant stores one id passed to its constructor. FlagData.valueOf is the lenient
 * lookup: it turns a string into a constant and falls back to A0 instead of throwing. Callers
 * therefore always get a non-null Country whose getDrawableId they can read. The enum holds no
 * other state, and the ids are fixed once Country is initialised, so lookups need no setup or call
 * order.
 */
package com.zendaza.argo.Others;

import com.zendaza.argo.AppResources;

/**
 * Holds only a static method and the nested enum, so nothing here needs an instance; no
 * constructor is declared, so the default public one exists.
 */
public class FlagData
{
    /**
     * Resolves a constant by exact, case-sensitive name through the enum's built-in
     * Country.valueOf. Any exception from that call ends in A0: an unknown name raises
     * IllegalArgumentException and a null argument raises NullPointerException, and both are
     * caught here. For example "US" returns US, while "us", " US" with a leading space, or
     * "GB-ENG" all return A0, because only "GB_ENG" with an underscore matches that constant.
     */
    public static Country valueOf(String country){
        try
        {
            // Enum.valueOf compares the whole string to the declared constant names, so no
            // trimming or case folding happens before the match.
            return Country.valueOf(country);
        }
        catch(Exception e)
        {
            // The fallback is the same A0 constant every time, so the result alone cannot tell a
            // failed lookup apart from an explicit "A0" argument.
            return Country.A0;
        }
    }

    /**
     * Each constant pairs its name with one int id. Declaration order sets ordinal(), compareTo
     * and the order of values(), so inserting or moving a constant changes those for every later
     * constant, even though each id stays attached to its name.
     */
    public enum Country
    {
        /**
         * A0 is the fallback returned by FlagData.valueOf, and it is the only constant given an id
         * from AppResources.color instead of AppResources.drawable. getDrawableId on A0 therefore
         * returns that color entry's id.
         */
        A0(AppResources.color.NULL),
        /**
         * Every remaining constant takes the drawable entry named after the constant in lower case
         * followed by _flag; for example, AD uses ad_flag and GB_ENG uses gb_eng_flag.
         */
        AD(AppResources.drawable.ad_flag),
        AE(AppResources.drawable.ae_flag),
        AF(AppResources.drawable.af_flag),
        AG(AppResources.drawable.ag_flag),
        AI(AppResources.drawable.ai_flag),
        AL(AppResources.drawable.al_flag),
        AM(AppResources.drawable.am_flag),
        AO(AppResources.drawable.ao_flag),
        AQ(AppResources.drawable.aq_flag),
        AR(AppResources.drawable.ar_flag),
        AS(AppResources.drawable.as_flag),
        AT(AppResources.drawable.at_flag),
        AU(AppResources.drawable.au_flag),
        AW(AppResources.drawable.aw_flag),
        AX(AppResources.drawable.ax_flag),
        AZ(AppResources.drawable.az_flag),
        BA(AppResources.drawable.ba_flag),
        BB(AppResources.drawable.bb_flag),
        BD(AppResources.drawable.bd_flag),
        BE(AppResources.drawable.be_flag),
        BF(AppResources.drawable.bf_flag),
        BG(AppResources.drawable.bg_flag),
        BH(AppResources.drawable.bh_flag),
        BI(AppResources.drawable.bi_flag),
        BJ(AppResources.drawable.bj_flag),
        BL(AppResources.drawable.bl_flag),
        BM(AppResources.drawable.bm_flag),
        BN(AppResources.drawable.bn_flag),
        BO(AppResources.drawable.bo_flag),
        BQ(AppResources.drawable.bq_flag),
        BR(AppResources.drawable.br_flag),
        BS(AppResources.drawable.bs_flag),
        BT(AppResources.drawable.bt_flag),
        BV(AppResources.drawable.bv_flag),
        BW(AppResources.drawable.bw_flag),
        BY(AppResources.drawable.by_flag),
        BZ(AppResources.drawable.bz_flag),
        CA(AppResources.drawable.ca_flag),
        CC(AppResources.drawable.cc_flag),
        CD(AppResources.drawable.cd_flag),
        CF(AppResources.drawable.cf_flag),
        CG(AppResources.drawable.cg_flag),
        CH(AppResources.drawable.ch_flag),
        CI(AppResources.drawable.ci_flag),
        CK(AppResources.drawable.ck_flag),
        CL(AppResources.drawable.cl_flag),
        CM(AppResources.drawable.cm_flag),
        CN(AppResources.drawable.cn_flag),
        CO(AppResources.drawable.co_flag),
        CR(AppResources.drawable.cr_flag),
        CU(AppResources.drawable.cu_flag),
        CV(AppResources.drawable.cv_flag),
        CW(AppResources.drawable.cw_flag),
        CX(AppResources.drawable.cx_flag),
        CY(AppResources.drawable.cy_flag),
        CZ(AppResources.drawable.cz_flag),
        DE(AppResources.drawable.de_flag),
        DJ(AppResources.drawable.dj_flag),
        DK(AppResources.drawable.dk_flag),
        DM(AppResources.drawable.dm_flag),
        DO(AppResources.drawable.do_flag),
        DZ(AppResources.drawable.dz_flag),
        EC(AppResources.drawable.ec_flag),
        EE(AppResources.drawable.ee_flag),
        EG(AppResources.drawable.eg_flag),
        EH(AppResources.drawable.eh_flag),
        ER(AppResources.drawable.er_flag),
        ES(AppResources.drawable.es_flag),
        EU(AppResources.drawable.eu_flag),
        ET(AppResources.drawable.et_flag),
        FI(AppResources.drawable.fi_flag),
        FJ(AppResources.drawable.fj_flag),
        FK(AppResources.drawable.fk_flag),
        FM(AppResources.drawable.fm_flag),
        FO(AppResources.drawable.fo_flag),
        FR(AppResources.drawable.fr_flag),
        GA(AppResources.drawable.ga_flag),
        GB(AppResources.drawable.gb_flag),
        /**
         * The four suffixed GB_ constants sit right after GB, and FlagData.valueOf reaches them
         * only with the underscore form, such as "GB_SCT".
         */
        GB_ENG(AppResources.drawable.gb_eng_flag),
        GB_NIR(AppResources.drawable.gb_nir_flag),
        GB_SCT(AppResources.drawable.gb_sct_flag),
        GB_WLS(AppResources.drawable.gb_wls_flag),
        GD(AppResources.drawable.gd_flag),
        GE(AppResources.drawable.ge_flag),
        GF(AppResources.drawable.gf_flag),
        GG(AppResources.drawable.gg_flag),
        GH(AppResources.drawable.gh_flag),
        GI(AppResources.drawable.gi_flag),
        GL(AppResources.drawable.gl_flag),
        GM(AppResources.drawable.gm_flag),
        GN(AppResources.drawable.gn_flag),
        GP(AppResources.drawable.gp_flag),
        GQ(AppResources.drawable.gq_flag),
        GR(AppResources.drawable.gr_flag),
        GS(AppResources.drawable.gs_flag),
        GT(AppResources.drawable.gt_flag),
        GU(AppResources.drawable.gu_flag),
        GW(AppResources.drawable.gw_flag),
        GY(AppResources.drawable.gy_flag),
        HK(AppResources.drawable.hk_flag),
        HM(AppResources.drawable.hm_flag),
        HN(AppResources.drawable.hn_flag),
        HR(AppResources.drawable.hr_flag),
        HT(AppResources.drawable.ht_flag),
        HU(AppResources.drawable.hu_flag),
        ID(AppResources.drawable.id_flag),
        IE(AppResources.drawable.ie_flag),
        IL(AppResources.drawable.il_flag),
        IM(AppResources.drawable.im_flag),
        IN(AppResources.drawable.in_flag),
        IO(AppResources.drawable.io_flag),
        IQ(AppResources.drawable.iq_flag),
        IR(AppResources.drawable.ir_flag),
        IS(AppResources.drawable.is_flag),
        IT(AppResources.drawable.it_flag),
        JE(AppResources.drawable.je_flag),
        JM(AppResources.drawable.jm_flag),
        JO(AppResources.drawable.jo_flag),
        JP(AppResources.drawable.jp_flag),
        KE(AppResources.drawable.ke_flag),
        KG(AppResources.drawable.kg_flag),
        KH(AppResources.drawable.kh_flag),
        KI(AppResources.drawable.ki_flag),
        KM(AppResources.drawable.km_flag),
        KN(AppResources.drawable.kn_flag),
        KP(AppResources.drawable.kp_flag),
        KR(AppResources.drawable.kr_flag),
        KW(AppResources.drawable.kw_flag),
        KY(AppResources.drawable.ky_flag),
        KZ(AppResources.drawable.kz_flag),
        LA(AppResources.drawable.la_flag),
        LB(AppResources.drawable.lb_flag),
        LC(AppResources.drawable.lc_flag),
        LI(AppResources.drawable.li_flag),
        LK(AppResources.drawable.lk_flag),
        LR(AppResources.drawable.lr_flag),
        LS(AppResources.drawable.ls_flag),
        LT(AppResources.drawable.lt_flag),
        LU(AppResources.drawable.lu_flag),
        LV(AppResources.drawable.lv_flag),
        LY(AppResources.drawable.ly_flag),
        MA(AppResources.drawable.ma_flag),
        MC(AppResources.drawable.mc_flag),
        MD(AppResources.drawable.md_flag),
        ME(AppResources.drawable.me_flag),
        MF(AppResources.drawable.mf_flag),
        MG(AppResources.drawable.mg_flag),
        MH(AppResources.drawable.mh_flag),
        MK(AppResources.drawable.mk_flag),
        ML(AppResources.drawable.ml_flag),
        MM(AppResources.drawable.mm_flag),
        MN(AppResources.drawable.mn_flag),
        MO(AppResources.drawable.mo_flag),
        MP(AppResources.drawable.mp_flag),
        MQ(AppResources.drawable.mq_flag),
        MR(AppResources.drawable.mr_flag),
        MS(AppResources.drawable.ms_flag),
        MT(AppResources.drawable.mt_flag),
        MU(AppResources.drawable.mu_flag),
        MV(AppResources.drawable.mv_flag),
        MW(AppResources.drawable.mw_flag),
        MX(AppResources.drawable.mx_flag),
        MY(AppResources.drawable.my_flag),
        MZ(AppResources.drawable.mz_flag),
        NA(AppResources.drawable.na_flag),
        NC(AppResources.drawable.nc_flag),
        NE(AppResources.drawable.ne_flag),
        NF(AppResources.drawable.nf_flag),
        NG(AppResources.drawable.ng_flag),
        NI(AppResources.drawable.ni_flag),
        NL(AppResources.drawable.nl_flag),
        NO(AppResources.drawable.no_flag),
        NP(AppResources.drawable.np_flag),
        NR(AppResources.drawable.nr_flag),
        NU(AppResources.drawable.nu_flag),
        NZ(AppResources.drawable.nz_flag),
        OM(AppResources.drawable.om_flag),
        PA(AppResources.drawable.pa_flag),
        PE(AppResources.drawable.pe_flag),
        PF(AppResources.drawable.pf_flag),
        PG(AppResources.drawable.pg_flag),
        PH(AppResources.drawable.ph_flag),
        PK(AppResources.drawable.pk_flag),
        PL(AppResources.drawable.pl_flag),
        PM(AppResources.drawable.pm_flag),
        PN(AppResources.drawable.pn_flag),
        PR(AppResources.drawable.pr_flag),
        PS(AppResources.drawable.ps_flag),
        PT(AppResources.drawable.pt_flag),
        PW(AppResources.drawable.pw_flag),
        PY(AppResources.drawable.py_flag),
        QA(AppResources.drawable.qa_flag),
        RE(AppResources.drawable.re_flag),
        RO(AppResources.drawable.ro_flag),
        RS(AppResources.drawable.rs_flag),
        RU(AppResources.drawable.ru_flag),
        RW(AppResources.drawable.rw_flag),
        SA(AppResources.drawable.sa_flag),
        SB(AppResources.drawable.sb_flag),
        SC(AppResources.drawable.sc_flag),
        SD(AppResources.drawable.sd_flag),
        SE(AppResources.drawable.se_flag),
        SG(AppResources.drawable.sg_flag),
        SH(AppResources.drawable.sh_flag),
        SI(AppResources.drawable.si_flag),
        SJ(AppResources.drawable.sj_flag),
        SK(AppResources.drawable.sk_flag),
        SL(AppResources.drawable.sl_flag),
        SM(AppResources.drawable.sm_flag),
        SN(AppResources.drawable.sn_flag),
        SO(AppResources.drawable.so_flag),
        SR(AppResources.drawable.sr_flag),
        SS(AppResources.drawable.ss_flag),
        ST(AppResources.drawable.st_flag),
        SV(AppResources.drawable.sv_flag),
        SX(AppResources.drawable.sx_flag),
        SY(AppResources.drawable.sy_flag),
        SZ(AppResources.drawable.sz_flag),
        TC(AppResources.drawable.tc_flag),
        TD(AppResources.drawable.td_flag),
        TF(AppResources.drawable.tf_flag),
        TG(AppResources.drawable.tg_flag),
        TH(AppResources.drawable.th_flag),
        TJ(AppResources.drawable.tj_flag),
        TK(AppResources.drawable.tk_flag),
        TL(AppResources.drawable.tl_flag),
        TM(AppResources.drawable.tm_flag),
        TN(AppResources.drawable.tn_flag),
        TO(AppResources.drawable.to_flag),
        TR(AppResources.drawable.tr_flag),
        TT(AppResources.drawable.tt_flag),
        TV(AppResources.drawable.tv_flag),
        TW(AppResources.drawable.tw_flag),
        TZ(AppResources.drawable.tz_flag),
        UA(AppResources.drawable.ua_flag),
        UG(AppResources.drawable.ug_flag),
        UM(AppResources.drawable.um_flag),
        UN(AppResources.drawable.un_flag),
        US(AppResources.drawable.us_flag),
        UY(AppResources.drawable.uy_flag),
        UZ(AppResources.drawable.uz_flag),
        VA(AppResources.drawable.va_flag),
        VC(AppResources.drawable.vc_flag),
        VE(AppResources.drawable.ve_flag),
        VG(AppResources.drawable.vg_flag),
        VI(AppResources.drawable.vi_flag),
        VN(AppResources.drawable.vn_flag),
        VU(AppResources.drawable.vu_flag),
        WS(AppResources.drawable.ws_flag),
        WF(AppResources.drawable.wf_flag),
        YE(AppResources.drawable.ye_flag),
        YT(AppResources.drawable.yt_flag),
        ZA(AppResources.drawable.za_flag),
        ZM(AppResources.drawable.zm_flag),
        /**
         * The semicolon ends the constant list, so ZW sits at the last index of values().
         */
        ZW(AppResources.drawable.zw_flag);

        /**
         * Enum constructors are implicitly private, so the set of ids is fixed to the constants
         * above; each constant runs this once while the enum class is initialised.
         */
        Country(int drawableId)
        {
            // Stores the argument as given with no check, so two constants could hold the same id,
            // and finding a Country from an id would mean scanning values().
            this.drawableId=drawableId;
        }
        /**
         * The field is not declared final, but only the constructor assigns it and no setter
         * exists, so each constant keeps the id it was declared with.
         */
        private int drawableId;
        /**
         * Returns the stored id unchanged, with no lookup or validation.
         */
        public int getDrawableId()
        {
            return drawableId;
        }
    }
}
