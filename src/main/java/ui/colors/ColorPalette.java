/*
 * Holds a fixed table of Compose colors as static constants and exposes each one through its own
 * static getter. Each private field is computed once, during class initialization, by passing a
 * numeric ARGB literal to Compose's ColorKt.Color(long), and the matching getColorNNN method
 * returns that field unchanged. Nothing writes the fields after initialization, so the getters can
 * be called in any order and repeated calls always give the same value. Many fields share a
 * literal with other fields, so different getters can return equal values while each stays an
 * independent constant.
 */
package ui.colors;

import androidx.compose.ui.graphics.ColorKt;

/**
 * Declared abstract and holding only static members, so callers reach everything through the class
 * name and need no instance. Each getter pairs with the field carrying the same three-digit
 * number, and the order of getters in the source follows neither that number nor the order of the
 * fields.
 */
public abstract class ColorPalette {
    /**
     * The first call to any getter triggers class initialization, which runs all the field
     * initializers before the value is returned. Even this first call therefore sees a built color
     * rather than the long default of zero.
     */
    public static final long getColor168() {
        return color168;
    }

    /**
     * color125 uses the same literal as color035, color070, color105, color123, color131,
     * color158, color166, color193 and color201, so all of their getters return equal values.
     * Editing one of those initializers changes only its own getter.
     */
    public static final long getColor125() {
        return color125;
    }

    /**
     * color095 is one of the many fields built from 4278190080L. Others are color025, color060,
     * color090, color130, color144, color200 and every odd-numbered field from color177 to
     * color191.
     */
    public static final long getColor095() {
        return color095;
    }

    /**
     * color159 shares its literal, 4279309336L, with color122, color124, color134, color157,
     * color169, color192, color194 and color204.
     */
    public static final long getColor159() {
        return color159;
    }

    /**
     * color028, color063 and color106 are all built from 4288924158L and therefore return equal
     * values.
     */
    public static final long getColor028() {
        return color028;
    }

    public static final long getColor195() {
        return color195;
    }

    /**
     * color060 opens the run color060 to color070, whose eleven literals match color025 to
     * color035 in the same order. For example, color061 and color026 both use 4281217077L, and
     * color070 and color035 both use 4292993768L. Keeping the two runs aligned means editing both.
     */
    public static final long getColor060() {
        return color060;
    }

    /**
     * Same literal as color159 and the other 4279309336L fields, so this getter and getColor159
     * return equal values.
     */
    public static final long getColor134() {
        return color134;
    }

    public static final long getColor098() {
        return color098;
    }

    /**
     * color160 shares 4294638335L with color176, color180 and color197.
     */
    public static final long getColor160() {
        return color160;
    }

    public static final long getColor112() {
        return color112;
    }

    /**
     * color204 uses 4279309336L, like color159. It sits just before the run color205 to color210,
     * which repeats the run color135 to color140.
     */
    public static final long getColor204() {
        return color204;
    }

    public static final long getColor063() {
        return color063;
    }

    /**
     * color020 shares 4279835680L with color018, color053, color055, color088, color137, color172
     * and color207. color019 and color020 also repeat the literal pair used by color017 and
     * color018.
     */
    public static final long getColor020() {
        return color020;
    }

    /**
     * Only color145 and color182 use 4290825184L, so getColor145 and this getter return equal
     * values.
     */
    public static final long getColor182() {
        return color182;
    }

    public static final long getColor169() {
        return color169;
    }

    public static final long getColor131() {
        return color131;
    }

    public static final long getColor090() {
        return color090;
    }

    /**
     * color147's literal, 4287009188L, appears in no other field, so this is the only getter for
     * that value.
     */
    public static final long getColor147() {
        return color147;
    }

    /**
     * color029, color064 and color099 are all built from 4292401888L.
     */
    public static final long getColor029() {
        return color029;
    }

    public static final long getColor201() {
        return color201;
    }

    /**
     * color055 repeats color053's literal, and the pair color054/color055 mirrors
     * color017/color018 and color019/color020.
     */
    public static final long getColor055() {
        return color055;
    }

    /**
     * color007 and color113 both use 4292338680L.
     */
    public static final long getColor007() {
        return color007;
    }

    public static final long getColor099() {
        return color099;
    }

    /**
     * One of the ten fields built from 4292993768L; see getColor125.
     */
    public static final long getColor166() {
        return color166;
    }

    public static final long getColor127() {
        return color127;
    }

    /**
     * color040 and color077 both use 4281877588L.
     */
    public static final long getColor077() {
        return color077;
    }

    public static final long getColor064() {
        return color064;
    }

    /**
     * color026, color061, color096 and color132 all use 4281217077L, so these four getters return
     * equal values.
     */
    public static final long getColor026() {
        return color026;
    }

    public static final long getColor197() {
        return color197;
    }

    public static final long getColor042() {
        return color042;
    }

    public static final long getColor019() {
        return color019;
    }

    public static final long getColor096() {
        return color096;
    }

    /**
     * color162, color198 and color199 share 4291283923L. color198 and color199 are adjacent fields
     * with the same initializer.
     */
    public static final long getColor162() {
        return color162;
    }

    public static final long getColor110() {
        return color110;
    }

    public static final long getColor089() {
        return color089;
    }

    public static final long getColor061() {
        return color061;
    }

    /**
     * color022, color126, color129, color161 and color196 all use 4282599246L.
     */
    public static final long getColor022() {
        return color022;
    }

    public static final long getColor180() {
        return color180;
    }

    public static final long getColor054() {
        return color054;
    }

    public static final long getColor123() {
        return color123;
    }

    /**
     * 4280296491L appears only in color092, so no other getter returns this value.
     */
    public static final long getColor092() {
        return color092;
    }

    public static final long getColor145() {
        return color145;
    }

    public static final long getColor126() {
        return color126;
    }

    /**
     * color193 uses 4292993768L, like color125; see that getter for the full list.
     */
    public static final long getColor193() {
        return color193;
    }

    public static final long getColor057() {
        return color057;
    }

    /**
     * color005's literal, 4283719536L, is not used by any other field.
     */
    public static final long getColor005() {
        return color005;
    }

    public static final long getColor196() {
        return color196;
    }

    public static final long getColor158() {
        return color158;
    }

    public static final long getColor117() {
        return color117;
    }

    /**
     * color075's literal, 4279706418L, is used by no other field.
     */
    public static final long getColor075() {
        return color075;
    }

    public static final long getColor161() {
        return color161;
    }

    public static final long getColor018() {
        return color018;
    }

    public static final long getColor187() {
        return color187;
    }

    public static final long getColor040() {
        return color040;
    }

    public static final long getColor021() {
        return color021;
    }

    public static final long getColor088() {
        return color088;
    }

    public static final long getColor152() {
        return color152;
    }

    /**
     * color135 starts a six-field run, color135 to color140. Its literals are repeated in the same
     * order by color170 to color175 and by color205 to color210, so getColor135, getColor170 and
     * getColor205 return equal values, as do each later position in the three runs.
     */
    public static final long getColor135() {
        return color135;
    }

    public static final long getColor091() {
        return color091;
    }

    public static final long getColor053() {
        return color053;
    }

    public static final long getColor012() {
        return color012;
    }

    /**
     * First of the run color205 to color210, which matches color135 to color140 and color170 to
     * color175 position by position.
     */
    public static final long getColor205() {
        return color205;
    }

    public static final long getColor056() {
        return color056;
    }

    public static final long getColor121() {
        return color121;
    }

    public static final long getColor082() {
        return color082;
    }

    /**
     * First of the run color170 to color175; it equals color135 and color205.
     */
    public static final long getColor170() {
        return color170;
    }

    public static final long getColor116() {
        return color116;
    }

    public static final long getColor191() {
        return color191;
    }

    public static final long getColor047() {
        return color047;
    }

    public static final long getColor030() {
        return color030;
    }

    public static final long getColor186() {
        return color186;
    }

    public static final long getColor156() {
        return color156;
    }

    public static final long getColor115() {
        return color115;
    }

    public static final long getColor100() {
        return color100;
    }

    public static final long getColor151() {
        return color151;
    }

    /**
     * color016's literal, 4282449922L, is unique among the fields.
     */
    public static final long getColor016() {
        return color016;
    }

    public static final long getColor185() {
        return color185;
    }

    public static final long getColor065() {
        return color065;
    }

    /**
     * color011 and color117 both use 4294302207L.
     */
    public static final long getColor011() {
        return color011;
    }

    public static final long getColor086() {
        return color086;
    }

    public static final long getColor150() {
        return color150;
    }

    public static final long getColor138() {
        return color138;
    }

    public static final long getColor081() {
        return color081;
    }

    public static final long getColor051() {
        return color051;
    }

    public static final long getColor010() {
        return color010;
    }

    /**
     * color208 is the fourth entry of its run and matches color138 and color173, all built from
     * 4280098852L.
     */
    public static final long getColor208() {
        return color208;
    }

    public static final long getColor046() {
        return color046;
    }

    public static final long getColor119() {
        return color119;
    }

    public static final long getColor080() {
        return color080;
    }

    public static final long getColor173() {
        return color173;
    }

    public static final long getColor114() {
        return color114;
    }

    public static final long getColor189() {
        return color189;
    }

    public static final long getColor045() {
        return color045;
    }

    public static final long getColor139() {
        return color139;
    }

    public static final long getColor184() {
        return color184;
    }

    public static final long getColor154() {
        return color154;
    }

    public static final long getColor128() {
        return color128;
    }

    /**
     * color209 shares 4280756783L with color139, color167 and color174. color167 falls outside the
     * three repeated runs but still uses the same literal.
     */
    public static final long getColor209() {
        return color209;
    }

    public static final long getColor149() {
        return color149;
    }

    public static final long getColor014() {
        return color014;
    }

    public static final long getColor198() {
        return color198;
    }

    public static final long getColor174() {
        return color174;
    }

    public static final long getColor009() {
        return color009;
    }

    public static final long getColor122() {
        return color122;
    }

    public static final long getColor084() {
        return color084;
    }

    public static final long getColor163() {
        return color163;
    }

    public static final long getColor034() {
        return color034;
    }

    public static final long getColor079() {
        return color079;
    }

    /**
     * color192 uses 4279309336L, like color159; color194 two fields later uses it too.
     */
    public static final long getColor192() {
        return color192;
    }

    public static final long getColor049() {
        return color049;
    }

    public static final long getColor023() {
        return color023;
    }

    public static final long getColor104() {
        return color104;
    }

    public static final long getColor044() {
        return color044;
    }

    public static final long getColor157() {
        return color157;
    }

    public static final long getColor109() {
        return color109;
    }

    public static final long getColor093() {
        return color093;
    }

    public static final long getColor069() {
        return color069;
    }

    public static final long getColor017() {
        return color017;
    }

    public static final long getColor179() {
        return color179;
    }

    public static final long getColor058() {
        return color058;
    }

    public static final long getColor140() {
        return color140;
    }

    public static final long getColor087() {
        return color087;
    }

    public static final long getColor144() {
        return color144;
    }

    public static final long getColor129() {
        return color129;
    }

    public static final long getColor210() {
        return color210;
    }

    public static final long getColor052() {
        return color052;
    }

    /**
     * color004's literal, 4278197304L, appears in no other field.
     */
    public static final long getColor004() {
        return color004;
    }

    public static final long getColor199() {
        return color199;
    }

    public static final long getColor175() {
        return color175;
    }

    public static final long getColor120() {
        return color120;
    }

    public static final long getColor074() {
        return color074;
    }

    public static final long getColor164() {
        return color164;
    }

    public static final long getColor035() {
        return color035;
    }

    public static final long getColor190() {
        return color190;
    }

    public static final long getColor039() {
        return color039;
    }

    public static final long getColor024() {
        return color024;
    }

    public static final long getColor105() {
        return color105;
    }

    public static final long getColor155() {
        return color155;
    }

    public static final long getColor107() {
        return color107;
    }

    public static final long getColor094() {
        return color094;
    }

    public static final long getColor070() {
        return color070;
    }

    public static final long getColor015() {
        return color015;
    }

    public static final long getColor177() {
        return color177;
    }

    public static final long getColor059() {
        return color059;
    }

    public static final long getColor033() {
        return color033;
    }

    public static final long getColor085() {
        return color085;
    }

    public static final long getColor142() {
        return color142;
    }

    public static final long getColor108() {
        return color108;
    }

    public static final long getColor103() {
        return color103;
    }

    public static final long getColor050() {
        return color050;
    }

    /**
     * color002 uses 4294967295L, the literal shared by the most fields, among them color006,
     * color010, color014, color031, color097, color101 and color195. All of their getters return
     * equal values.
     */
    public static final long getColor002() {
        return color002;
    }

    public static final long getColor178() {
        return color178;
    }

    public static final long getColor068() {
        return color068;
    }

    public static final long getColor118() {
        return color118;
    }

    public static final long getColor072() {
        return color072;
    }

    public static final long getColor143() {
        return color143;
    }

    public static final long getColor137() {
        return color137;
    }

    public static final long getColor188() {
        return color188;
    }

    public static final long getColor037() {
        return color037;
    }

    public static final long getColor003() {
        return color003;
    }

    public static final long getColor207() {
        return color207;
    }

    public static final long getColor153() {
        return color153;
    }

    public static final long getColor113() {
        return color113;
    }

    public static final long getColor073() {
        return color073;
    }

    public static final long getColor172() {
        return color172;
    }

    public static final long getColor013() {
        return color013;
    }

    public static final long getColor183() {
        return color183;
    }

    public static final long getColor038() {
        return color038;
    }

    public static final long getColor032() {
        return color032;
    }

    public static final long getColor083() {
        return color083;
    }

    public static final long getColor148() {
        return color148;
    }

    public static final long getColor106() {
        return color106;
    }

    public static final long getColor102() {
        return color102;
    }

    public static final long getColor048() {
        return color048;
    }

    public static final long getColor008() {
        return color008;
    }

    public static final long getColor176() {
        return color176;
    }

    public static final long getColor067() {
        return color067;
    }

    public static final long getColor132() {
        return color132;
    }

    public static final long getColor078() {
        return color078;
    }

    public static final long getColor141() {
        return color141;
    }

    public static final long getColor136() {
        return color136;
    }

    public static final long getColor202() {
        return color202;
    }

    public static final long getColor043() {
        return color043;
    }

    /**
     * color001 and color133 are both built from 4281950351L. Tracing getColor133 gives color133,
     * then ColorKt.Color(4281950351L), the same call that produced color001, so the two getters
     * return equal longs.
     */
    public static final long getColor001() {
        return color001;
    }

    public static final long getColor206() {
        return color206;
    }

    public static final long getColor167() {
        return color167;
    }

    public static final long getColor111() {
        return color111;
    }

    public static final long getColor071() {
        return color071;
    }

    public static final long getColor171() {
        return color171;
    }

    public static final long getColor027() {
        return color027;
    }

    public static final long getColor181() {
        return color181;
    }

    public static final long getColor036() {
        return color036;
    }

    public static final long getColor031() {
        return color031;
    }

    public static final long getColor097() {
        return color097;
    }

    public static final long getColor146() {
        return color146;
    }

    public static final long getColor130() {
        return color130;
    }

    public static final long getColor101() {
        return color101;
    }

    public static final long getColor062() {
        return color062;
    }

    public static final long getColor006() {
        return color006;
    }

    public static final long getColor200() {
        return color200;
    }

    public static final long getColor066() {
        return color066;
    }

    /**
     * Returns the same value as getColor001; see that getter for the trace.
     */
    public static final long getColor133() {
        return color133;
    }

    public static final long getColor076() {
        return color076;
    }

    public static final long getColor165() {
        return color165;
    }

    public static final long getColor124() {
        return color124;
    }

    public static final long getColor203() {
        return color203;
    }

    public static final long getColor041() {
        return color041;
    }

    /**
     * color025 opens the run color025 to color035, which color060 to color070 repeats in order.
     */
    public static final long getColor025() {
        return color025;
    }

    /**
     * color194 uses 4279309336L and so equals getColor159, getColor192 and the other fields built
     * from that literal.
     */
    public static final long getColor194() {
        return color194;
    }

    /**
     * ColorKt.Color(long) reads its argument as an ARGB number in the sRGB color space and returns
     * Compose's packed Color value. Each stored long is therefore a Compose Color, not the literal
     * itself, and should be passed where a Compose Color is expected rather than treated as an
     * ARGB int. Initializers run in textual order during class initialization. No field reads
     * another, so reordering fields does not change any value. The blank lines only group the
     * fields for reading.
     */
    private static final long color001 = ColorKt.Color(4281950351L);
    private static final long color002 = ColorKt.Color(4294967295L);
    private static final long color003 = ColorKt.Color(4292076799L);
    private static final long color004 = ColorKt.Color(4278197304L);
    private static final long color005 = ColorKt.Color(4283719536L);

    /**
     * color006 repeats color002's literal; color010 and color014 below repeat it as well.
     */
    private static final long color006 = ColorKt.Color(4294967295L);
    private static final long color007 = ColorKt.Color(4292338680L);
    private static final long color008 = ColorKt.Color(4279311403L);
    private static final long color009 = ColorKt.Color(4285290103L);

    private static final long color010 = ColorKt.Color(4294967295L);
    private static final long color011 = ColorKt.Color(4294302207L);
    private static final long color012 = ColorKt.Color(4280685617L);
    private static final long color013 = ColorKt.Color(4290386458L);
    private static final long color014 = ColorKt.Color(4294967295L);

    private static final long color015 = ColorKt.Color(4294957782L);
    private static final long color016 = ColorKt.Color(4282449922L);
    private static final long color017 = ColorKt.Color(4294507007L);
    private static final long color018 = ColorKt.Color(4279835680L);

    /**
     * color019 and color020 repeat the literals of color017 and color018, and color052 to color055
     * repeat that pair twice more.
     */
    private static final long color019 = ColorKt.Color(4294507007L);
    private static final long color020 = ColorKt.Color(4279835680L);
    private static final long color021 = ColorKt.Color(4292862699L);
    private static final long color022 = ColorKt.Color(4282599246L);
    private static final long color023 = ColorKt.Color(4285757311L);

    private static final long color024 = ColorKt.Color(4291020495L);
    private static final long color025 = ColorKt.Color(4278190080L);
    private static final long color026 = ColorKt.Color(4281217077L);
    private static final long color027 = ColorKt.Color(4293914871L);
    private static final long color028 = ColorKt.Color(4288924158L);
    private static final long color029 = ColorKt.Color(4292401888L);

    private static final long color030 = ColorKt.Color(4294507007L);
    private static final long color031 = ColorKt.Color(4294967295L);
    private static final long color032 = ColorKt.Color(4294112250L);
    private static final long color033 = ColorKt.Color(4293717492L);
    private static final long color034 = ColorKt.Color(4293388526L);
    private static final long color035 = ColorKt.Color(4292993768L);

    /**
     * From color037 to color051 every odd-numbered field uses 4294967295L, while the even-numbered
     * fields between them take other literals.
     */
    private static final long color036 = ColorKt.Color(4279846001L);
    private static final long color037 = ColorKt.Color(4294967295L);
    private static final long color038 = ColorKt.Color(4283463591L);
    private static final long color039 = ColorKt.Color(4294967295L);
    private static final long color040 = ColorKt.Color(4281877588L);

    private static final long color041 = ColorKt.Color(4294967295L);
    private static final long color042 = ColorKt.Color(4285166983L);
    private static final long color043 = ColorKt.Color(4294967295L);
    private static final long color044 = ColorKt.Color(4283382618L);
    private static final long color045 = ColorKt.Color(4294967295L);

    private static final long color046 = ColorKt.Color(4286803086L);
    private static final long color047 = ColorKt.Color(4294967295L);
    private static final long color048 = ColorKt.Color(4287365129L);
    private static final long color049 = ColorKt.Color(4294967295L);
    private static final long color050 = ColorKt.Color(4292490286L);

    private static final long color051 = ColorKt.Color(4294967295L);
    private static final long color052 = ColorKt.Color(4294507007L);
    private static final long color053 = ColorKt.Color(4279835680L);
    private static final long color054 = ColorKt.Color(4294507007L);
    private static final long color055 = ColorKt.Color(4279835680L);

    private static final long color056 = ColorKt.Color(4292862699L);
    private static final long color057 = ColorKt.Color(4282336074L);
    private static final long color058 = ColorKt.Color(4284178279L);
    private static final long color059 = ColorKt.Color(4286020483L);
    private static final long color060 = ColorKt.Color(4278190080L);

    private static final long color061 = ColorKt.Color(4281217077L);
    private static final long color062 = ColorKt.Color(4293914871L);
    private static final long color063 = ColorKt.Color(4288924158L);
    private static final long color064 = ColorKt.Color(4292401888L);
    private static final long color065 = ColorKt.Color(4294507007L);

    private static final long color066 = ColorKt.Color(4294967295L);
    private static final long color067 = ColorKt.Color(4294112250L);
    private static final long color068 = ColorKt.Color(4293717492L);
    private static final long color069 = ColorKt.Color(4293388526L);
    private static final long color070 = ColorKt.Color(4292993768L);

    /**
     * From color072 to color086 every even-numbered field uses 4294967295L, while the odd-numbered
     * fields between them take other literals. color073, color077, color081 and color085 reuse the
     * literals of color036, color040, color044 and color048.
     */
    private static final long color071 = ColorKt.Color(4278199107L);
    private static final long color072 = ColorKt.Color(4294967295L);
    private static final long color073 = ColorKt.Color(4279846001L);
    private static final long color074 = ColorKt.Color(4294967295L);
    private static final long color075 = ColorKt.Color(4279706418L);

    private static final long color076 = ColorKt.Color(4294967295L);
    private static final long color077 = ColorKt.Color(4281877588L);
    private static final long color078 = ColorKt.Color(4294967295L);
    private static final long color079 = ColorKt.Color(4281146168L);
    private static final long color080 = ColorKt.Color(4294967295L);

    private static final long color081 = ColorKt.Color(4283382618L);
    private static final long color082 = ColorKt.Color(4294967295L);
    private static final long color083 = ColorKt.Color(4283301890L);
    private static final long color084 = ColorKt.Color(4294967295L);
    private static final long color085 = ColorKt.Color(4287365129L);

    private static final long color086 = ColorKt.Color(4294967295L);
    private static final long color087 = ColorKt.Color(4294507007L);
    private static final long color088 = ColorKt.Color(4279835680L);
    private static final long color089 = ColorKt.Color(4294507007L);
    private static final long color090 = ColorKt.Color(4278190080L);

    private static final long color091 = ColorKt.Color(4292862699L);
    private static final long color092 = ColorKt.Color(4280296491L);
    private static final long color093 = ColorKt.Color(4282336074L);
    private static final long color094 = ColorKt.Color(4282336074L);
    private static final long color095 = ColorKt.Color(4278190080L);

    private static final long color096 = ColorKt.Color(4281217077L);
    private static final long color097 = ColorKt.Color(4294967295L);
    private static final long color098 = ColorKt.Color(4293127679L);
    private static final long color099 = ColorKt.Color(4292401888L);
    private static final long color100 = ColorKt.Color(4294507007L);

    private static final long color101 = ColorKt.Color(4294967295L);
    private static final long color102 = ColorKt.Color(4294112250L);
    private static final long color103 = ColorKt.Color(4293717492L);
    private static final long color104 = ColorKt.Color(4293388526L);
    private static final long color105 = ColorKt.Color(4292993768L);

    private static final long color106 = ColorKt.Color(4288924158L);
    private static final long color107 = ColorKt.Color(4278202715L);
    private static final long color108 = ColorKt.Color(4280174710L);
    private static final long color109 = ColorKt.Color(4292076799L);
    private static final long color110 = ColorKt.Color(4290496475L);

    private static final long color111 = ColorKt.Color(4280693057L);
    private static final long color112 = ColorKt.Color(4282140504L);
    private static final long color113 = ColorKt.Color(4292338680L);
    private static final long color114 = ColorKt.Color(4292394467L);
    private static final long color115 = ColorKt.Color(4282132807L);

    private static final long color116 = ColorKt.Color(4283711326L);
    private static final long color117 = ColorKt.Color(4294302207L);
    private static final long color118 = ColorKt.Color(4294948011L);
    private static final long color119 = ColorKt.Color(4285071365L);
    private static final long color120 = ColorKt.Color(4287823882L);

    private static final long color121 = ColorKt.Color(4294957782L);
    private static final long color122 = ColorKt.Color(4279309336L);
    private static final long color123 = ColorKt.Color(4292993768L);
    private static final long color124 = ColorKt.Color(4279309336L);
    private static final long color125 = ColorKt.Color(4292993768L);

    private static final long color126 = ColorKt.Color(4282599246L);
    private static final long color127 = ColorKt.Color(4291020495L);
    private static final long color128 = ColorKt.Color(4287467929L);
    private static final long color129 = ColorKt.Color(4282599246L);
    private static final long color130 = ColorKt.Color(4278190080L);

    private static final long color131 = ColorKt.Color(4292993768L);
    private static final long color132 = ColorKt.Color(4281217077L);
    private static final long color133 = ColorKt.Color(4281950351L);
    private static final long color134 = ColorKt.Color(4279309336L);
    private static final long color135 = ColorKt.Color(4281809214L);

    /**
     * color136 to color140 continue the run begun at color135; the same five literals appear again
     * at color171 to color175 and color206 to color210.
     */
    private static final long color136 = ColorKt.Color(4278980115L);
    private static final long color137 = ColorKt.Color(4279835680L);
    private static final long color138 = ColorKt.Color(4280098852L);
    private static final long color139 = ColorKt.Color(4280756783L);
    private static final long color140 = ColorKt.Color(4281480506L);

    private static final long color141 = ColorKt.Color(4289383935L);
    private static final long color142 = ColorKt.Color(4278196015L);
    private static final long color143 = ColorKt.Color(4285371333L);
    private static final long color144 = ColorKt.Color(4278190080L);
    private static final long color145 = ColorKt.Color(4290825184L);

    private static final long color146 = ColorKt.Color(4278916901L);
    private static final long color147 = ColorKt.Color(4287009188L);
    private static final long color148 = ColorKt.Color(4278190080L);
    private static final long color149 = ColorKt.Color(4292723176L);
    private static final long color150 = ColorKt.Color(4280290859L);

    private static final long color151 = ColorKt.Color(4288776364L);
    private static final long color152 = ColorKt.Color(4278190080L);
    private static final long color153 = ColorKt.Color(4294949553L);
    private static final long color154 = ColorKt.Color(4281794561L);
    private static final long color155 = ColorKt.Color(4294923337L);

    private static final long color156 = ColorKt.Color(4278190080L);
    private static final long color157 = ColorKt.Color(4279309336L);
    private static final long color158 = ColorKt.Color(4292993768L);
    private static final long color159 = ColorKt.Color(4279309336L);
    private static final long color160 = ColorKt.Color(4294638335L);

    private static final long color161 = ColorKt.Color(4282599246L);
    private static final long color162 = ColorKt.Color(4291283923L);
    private static final long color163 = ColorKt.Color(4288652203L);
    private static final long color164 = ColorKt.Color(4286546827L);
    private static final long color165 = ColorKt.Color(4278190080L);

    private static final long color166 = ColorKt.Color(4292993768L);
    private static final long color167 = ColorKt.Color(4280756783L);
    private static final long color168 = ColorKt.Color(4280240503L);
    private static final long color169 = ColorKt.Color(4279309336L);
    private static final long color170 = ColorKt.Color(4281809214L);

    /**
     * Second copy of the six-literal run; keep it in step with color135 to color140 and color205
     * to color210 if those runs must stay equal.
     */
    private static final long color171 = ColorKt.Color(4278980115L);
    private static final long color172 = ColorKt.Color(4279835680L);
    private static final long color173 = ColorKt.Color(4280098852L);
    private static final long color174 = ColorKt.Color(4280756783L);
    private static final long color175 = ColorKt.Color(4281480506L);

    private static final long color176 = ColorKt.Color(4294638335L);
    private static final long color177 = ColorKt.Color(4278190080L);
    private static final long color178 = ColorKt.Color(4289383935L);
    private static final long color179 = ColorKt.Color(4278190080L);
    private static final long color180 = ColorKt.Color(4294638335L);

    /**
     * color181, color183, color185, color187, color189 and color191 all use 4278190080L,
     * alternating with fields that each take a different literal.
     */
    private static final long color181 = ColorKt.Color(4278190080L);
    private static final long color182 = ColorKt.Color(4290825184L);
    private static final long color183 = ColorKt.Color(4278190080L);
    private static final long color184 = ColorKt.Color(4294965755L);
    private static final long color185 = ColorKt.Color(4278190080L);

    private static final long color186 = ColorKt.Color(4292723176L);
    private static final long color187 = ColorKt.Color(4278190080L);
    private static final long color188 = ColorKt.Color(4294965753L);
    private static final long color189 = ColorKt.Color(4278190080L);
    private static final long color190 = ColorKt.Color(4294949553L);

    private static final long color191 = ColorKt.Color(4278190080L);
    private static final long color192 = ColorKt.Color(4279309336L);
    private static final long color193 = ColorKt.Color(4292993768L);
    private static final long color194 = ColorKt.Color(4279309336L);
    private static final long color195 = ColorKt.Color(4294967295L);

    private static final long color196 = ColorKt.Color(4282599246L);
    private static final long color197 = ColorKt.Color(4294638335L);
    private static final long color198 = ColorKt.Color(4291283923L);
    private static final long color199 = ColorKt.Color(4291283923L);
    private static final long color200 = ColorKt.Color(4278190080L);

    private static final long color201 = ColorKt.Color(4292993768L);
    private static final long color202 = ColorKt.Color(4278190080L);
    private static final long color203 = ColorKt.Color(4278201168L);
    private static final long color204 = ColorKt.Color(4279309336L);
    private static final long color205 = ColorKt.Color(4281809214L);

    /**
     * Third copy of the six-literal run, ending at color210, the highest-numbered field;
     * getColor210 therefore equals getColor140 and getColor175.
     */
    private static final long color206 = ColorKt.Color(4278980115L);
    private static final long color207 = ColorKt.Color(4279835680L);
    private static final long color208 = ColorKt.Color(4280098852L);
    private static final long color209 = ColorKt.Color(4280756783L);
    private static final long color210 = ColorKt.Color(4281480506L);
}
