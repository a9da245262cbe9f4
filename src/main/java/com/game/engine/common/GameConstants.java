/*
 * Holds the game's fixed data in one interface: arrays of drawable, view and string resource ids,
 * store product id strings, achievement titles, and one integer lookup table that a static method
 * fills at load time. Interface fields are implicitly public, static and final, so every reader
 * shares the same array objects; final fixes only the reference, and array elements can still be
 * written. COIN_SPRITES, COIN_HIGHLIGHT_SPRITES and PRODUCT_IDS have eight entries each. STAR_IDS
 * holds three ids per stage in order, so stage index 4 and star index 2 read entry 4 * 3 + 2 = 14,
 * which is R.id.star_5_3.
 */
package com.game.engine.common;

import com.aldemex.velraro.R;

/**
 * Shared game constants: sprite and view ids, string ids, store product ids,
 * lookup tables and achievement names.
 */
public interface GameConstants {

    /** Flag values; zero entries carry no flag. */
    int[] BIT_FLAGS = {1, 0, 0, 2, 4, 8};

    /** Resource ids of the zombie sprites. */
    int[] ZOMBIE_SPRITES = {R.drawable.zombie1,
            R.drawable.zombie2, R.drawable.zombie3};

    /** Resource ids of the human sprites. */
    int[] HUMAN_SPRITES = {R.drawable.human1, R.drawable.human2,
            R.drawable.human3};

    /** Resource ids of the boss sprites. */
    int[] BOSS_SPRITES = {R.drawable.boss1, R.drawable.boss2, R.drawable.boss3};

    /** Icons representing stacks of coins. */
    int[] COIN_SPRITES = {R.drawable.coin, R.drawable.fivecoins,
            R.drawable.coins3, R.drawable.coins4, R.drawable.coins5,
            R.drawable.coins6, R.drawable.coins7, R.drawable.coins8};

    /** Highlighted variants of the coin sprites. */
    int[] COIN_HIGHLIGHT_SPRITES = {R.drawable.coin_h,
            R.drawable.fivecoins_h, R.drawable.coins3_h, R.drawable.coins4_h,
            R.drawable.coins5_h, R.drawable.coins6_h, R.drawable.coins7_h,
            R.drawable.coins8_h};

    /** Product ids of the coin packs available in the store. */
    String[] PRODUCT_IDS = {"com.aldemex.velraro.150zcash",
            "com.aldemex.velraro.350zcash",
            "com.aldemex.velraro.900zcash",
            "com.aldemex.velraro.2100zcash",
            "com.aldemex.velraro.5500zcash",
            "com.aldemex.velraro.15000zcash",
            "com.aldemex.velraro.26000zcash",
            "com.aldemex.velraro.50000zcash"};

    /** Frames of the menu zombie loop animation. */
    int[] ZOMBIE_MENU_FRAMES = {R.drawable.buclezombiemenu_0,
            R.drawable.buclezombiemenu_1, R.drawable.buclezombiemenu_2,
            R.drawable.buclezombiemenu_3, R.drawable.buclezombiemenu_4};

    /** Frames of the grandma loop animation. */
    int[] GRANNY_FRAMES = {R.drawable.bucleabuela_0, R.drawable.bucleabuela_1,
            R.drawable.bucleabuela_2, R.drawable.bucleabuela_3,
            R.drawable.bucleabuela_4};

    /** View ids of the stage buttons. */
    int[] STAGE_IDS = {R.id.stage_1, R.id.stage_2,
            R.id.stage_3, R.id.stage_4, R.id.stage_5, R.id.stage_6,
            R.id.stage_7, R.id.stage_8, R.id.stage_9, R.id.stage_10,
            R.id.stage_11, R.id.stage_12};

    /** View ids of the padlocks shown over each stage. */
    int[] PADLOCK_IDS = {R.id.padlock_1,
            R.id.padlock_2, R.id.padlock_3, R.id.padlock_4, R.id.padlock_5,
            R.id.padlock_6, R.id.padlock_7, R.id.padlock_8, R.id.padlock_9,
            R.id.padlock_10, R.id.padlock_11, R.id.padlock_12};

    /** View ids of the three stars of each stage. */
    int[] STAR_IDS = {R.id.star_1_1,
            R.id.star_1_2, R.id.star_1_3, R.id.star_2_1, R.id.star_2_2,
            R.id.star_2_3, R.id.star_3_1, R.id.star_3_2, R.id.star_3_3,
            R.id.star_4_1, R.id.star_4_2, R.id.star_4_3, R.id.star_5_1,
            R.id.star_5_2, R.id.star_5_3, R.id.star_6_1, R.id.star_6_2,
            R.id.star_6_3, R.id.star_7_1, R.id.star_7_2, R.id.star_7_3,
            R.id.star_8_1, R.id.star_8_2, R.id.star_8_3, R.id.star_9_1,
            R.id.star_9_2, R.id.star_9_3, R.id.star_10_1, R.id.star_10_2,
            R.id.star_10_3, R.id.star_11_1, R.id.star_11_2,
            R.id.star_11_3, R.id.star_12_1, R.id.star_12_2,
            R.id.star_12_3};

    /** View ids of the padlocks shown over each world. */
    int[] WORLD_PADLOCK_IDS = {R.id.padlock_world_1,
            R.id.padlock_world_2, R.id.padlock_world_3, R.id.padlock_world_4,
            R.id.padlock_world_5};

    /** String ids of the stage names. */
    int[] STAGE_NAMES = {R.string.stage1, R.string.stage2,
            R.string.stage3, R.string.stage4, R.string.stage5};

    /** View ids of the world images. */
    int[] LEVEL_IMAGE_IDS = {R.id.cemetery_image, R.id.guetto_image,
            R.id.park_image, R.id.market_image, R.id.hospital_image};

    /** Builds the lookup table; -1 marks slots without a value. */
    static int[] createTransitions() {
        // A new int[] in Java starts with every slot at 0. The assignments below write every slot
        // from 1 to 215 except 26 and 52, so slots 0, 26 and 52 keep 0 and each other slot ends up
        // either -1 or a positive value from 1 to 10.
        int[] arr = new int[216];
        // Writing starts at slot 1, so slot 0 keeps its default 0, which is neither the -1 marker
        // nor one of the positive values.
        arr[1] = 1;
        arr[2] = -1;
        arr[3] = -1;
        arr[4] = -1;
        arr[5] = -1;
        arr[6] = -1;
        arr[7] = -1;
        arr[8] = -1;
        arr[9] = -1;
        arr[10] = -1;
        arr[11] = -1;
        arr[12] = -1;
        arr[13] = -1;
        arr[14] = -1;
        arr[15] = -1;
        arr[16] = -1;
        arr[17] = -1;
        arr[18] = -1;
        // Across the whole table 24 slots hold positive values. Values 1 through 6 appear three
        // times each, 7 and 8 twice and 9 and 10 once, so a positive value does not lead back to a
        // single slot.
        arr[19] = 2;
        arr[20] = -1;
        arr[21] = -1;
        arr[22] = -1;
        arr[23] = -1;
        arr[24] = -1;
        arr[25] = -1;
        // Slot 26 falls between the assignments to 25 and 27 and keeps the default 0. A caller
        // that tests only for -1 reads it as holding the value 0.
        arr[27] = 1;
        arr[28] = -1;
        arr[29] = -1;
        arr[30] = -1;
        arr[31] = 3;
        arr[32] = -1;
        arr[33] = -1;
        arr[34] = -1;
        arr[35] = -1;
        arr[36] = -1;
        arr[37] = -1;
        arr[38] = -1;
        arr[39] = 2;
        arr[40] = -1;
        arr[41] = -1;
        arr[42] = -1;
        // Example lookup: index 43 yields 4, while its neighbours 42 and 44 yield -1, so each
        // positive entry stands alone among -1 slots.
        arr[43] = 4;
        arr[44] = -1;
        arr[45] = -1;
        arr[46] = -1;
        arr[47] = -1;
        arr[48] = -1;
        arr[49] = -1;
        arr[50] = -1;
        arr[51] = -1;
        // Slot 52 is skipped in the same way and stays 0. It is the last default slot, since every
        // slot from 53 through 215 is written.
        arr[53] = 1;
        arr[54] = -1;
        arr[55] = -1;
        arr[56] = -1;
        arr[57] = 3;
        arr[58] = -1;
        arr[59] = -1;
        arr[60] = -1;
        arr[61] = 5;
        arr[62] = -1;
        arr[63] = -1;
        arr[64] = -1;
        arr[65] = -1;
        arr[66] = -1;
        arr[67] = -1;
        arr[68] = -1;
        arr[69] = -1;
        arr[70] = -1;
        arr[71] = 2;
        arr[72] = -1;
        arr[73] = 6;
        arr[74] = -1;
        arr[75] = -1;
        arr[76] = -1;
        arr[77] = -1;
        arr[78] = -1;
        arr[79] = -1;
        // Values 7 and 8 first appear past slot 100. Every positive entry at slot 153 or later is
        // at least 5, except slot 185, which holds 6.
        arr[80] = -1;
        arr[81] = 4;
        arr[82] = -1;
        arr[83] = -1;
        arr[84] = -1;
        arr[85] = -1;
        arr[86] = -1;
        arr[87] = -1;
        arr[88] = -1;
        arr[89] = -1;
        arr[90] = -1;
        arr[91] = -1;
        arr[92] = -1;
        arr[93] = 5;
        arr[94] = -1;
        arr[95] = -1;
        arr[96] = -1;
        arr[97] = -1;
        arr[98] = -1;
        arr[99] = -1;
        arr[100] = -1;
        arr[101] = 3;
        arr[102] = -1;
        arr[103] = 7;
        arr[104] = -1;
        arr[105] = -1;
        arr[106] = -1;
        arr[107] = -1;
        arr[108] = -1;
        arr[109] = -1;
        arr[110] = -1;
        arr[111] = 6;
        arr[112] = -1;
        arr[113] = -1;
        arr[114] = -1;
        arr[115] = -1;
        arr[116] = -1;
        arr[117] = -1;
        arr[118] = -1;
        arr[119] = -1;
        arr[120] = -1;
        arr[121] = -1;
        arr[122] = -1;
        arr[123] = -1;
        arr[124] = -1;
        arr[125] = -1;
        arr[126] = -1;
        arr[127] = -1;
        arr[128] = -1;
        arr[129] = -1;
        arr[130] = -1;
        arr[131] = 4;
        arr[132] = -1;
        arr[133] = 8;
        arr[134] = -1;
        arr[135] = -1;
        arr[136] = -1;
        arr[137] = -1;
        arr[138] = -1;
        arr[139] = -1;
        arr[140] = -1;
        arr[141] = -1;
        arr[142] = -1;
        arr[143] = -1;
        arr[144] = -1;
        arr[145] = -1;
        arr[146] = -1;
        arr[147] = -1;
        arr[148] = -1;
        arr[149] = 5;
        arr[150] = -1;
        arr[151] = -1;
        arr[152] = -1;
        arr[153] = 7;
        arr[154] = -1;
        arr[155] = -1;
        arr[156] = -1;
        arr[157] = 9;
        arr[158] = -1;
        arr[159] = -1;
        arr[160] = -1;
        arr[161] = -1;
        arr[162] = -1;
        arr[163] = -1;
        arr[164] = -1;
        arr[165] = -1;
        arr[166] = -1;
        arr[167] = -1;
        arr[168] = -1;
        arr[169] = -1;
        arr[170] = -1;
        arr[171] = 8;
        arr[172] = -1;
        arr[173] = -1;
        arr[174] = -1;
        // Slot 175 holds 10, the largest value in the table.
        arr[175] = 10;
        arr[176] = -1;
        arr[177] = -1;
        arr[178] = -1;
        arr[179] = -1;
        arr[180] = -1;
        arr[181] = -1;
        arr[182] = -1;
        arr[183] = -1;
        arr[184] = -1;
        // Slot 185 is the last positive entry, and slots 186 to 215 all hold -1.
        arr[185] = 6;
        arr[186] = -1;
        arr[187] = -1;
        arr[188] = -1;
        arr[189] = -1;
        arr[190] = -1;
        arr[191] = -1;
        arr[192] = -1;
        arr[193] = -1;
        arr[194] = -1;
        arr[195] = -1;
        arr[196] = -1;
        arr[197] = -1;
        arr[198] = -1;
        arr[199] = -1;
        arr[200] = -1;
        arr[201] = -1;
        arr[202] = -1;
        arr[203] = -1;
        arr[204] = -1;
        arr[205] = -1;
        arr[206] = -1;
        arr[207] = -1;
        arr[208] = -1;
        arr[209] = -1;
        arr[210] = -1;
        arr[211] = -1;
        arr[212] = -1;
        arr[213] = -1;
        arr[214] = -1;
        arr[215] = -1;
        // Each call builds and returns a new array. TRANSITIONS keeps the array built when the
        // interface was initialized, so a later call does not change what TRANSITIONS reads.
        return arr;
    }

    /**
     * Filled once, when the interface is initialized, by calling createTransitions. Valid indexes
     * are 0 to 215, and any other index throws ArrayIndexOutOfBoundsException. A reader gets -1
     * for most slots, 0 for slots 0, 26 and 52, and a value from 1 to 10 for the 24 written
     * positive slots, so -1 and 0 must be handled as different results.
     */
    int[] TRANSITIONS = createTransitions();

    /** String ids of the cut weapon names. */
    int[] CUT_WEAPON_NAMES = {R.string.cut_weapon0,
            R.string.cut_weapon1, R.string.cut_weapon2, R.string.cut_weapon3,
            R.string.cut_weapon4, R.string.cut_weapon5, R.string.cut_weapon6,
            R.string.cut_weapon7, R.string.cut_weapon8, R.string.cut_weapon9,
            R.string.cut_weapon10};

    /** String ids of the cut weapon descriptions. */
    int[] CUT_WEAPON_INFOS = {
            R.string.CutWeaponInfo0, R.string.CutWeaponInfo1,
            R.string.CutWeaponInfo2, R.string.CutWeaponInfo3,
            R.string.CutWeaponInfo4, R.string.CutWeaponInfo5,
            R.string.CutWeaponInfo6, R.string.CutWeaponInfo7,
            R.string.CutWeaponInfo8, R.string.CutWeaponInfo9,
            R.string.CutWeaponInfo10};

    /** String ids of the fire weapon names. */
    int[] FIRE_WEAPON_NAMES = {R.string.fire_weapon0,
            R.string.fire_weapon1, R.string.fire_weapon2, R.string.fire_weapon3,
            R.string.fire_weapon4, R.string.fire_weapon5, R.string.fire_weapon6,
            R.string.fire_weapon7, R.string.fire_weapon8};

    /** String ids of the shot weapon descriptions. */
    int[] SHOT_WEAPON_INFOS = {R.string.ShotWeaponInfo0,
            R.string.ShotWeaponInfo1, R.string.ShotWeaponInfo2,
            R.string.ShotWeaponInfo3, R.string.ShotWeaponInfo4,
            R.string.ShotWeaponInfo5, R.string.ShotWeaponInfo6,
            R.string.ShotWeaponInfo7, R.string.ShotWeaponInfo8};

    /** String ids of the launch weapon names. */
    int[] LAUNCH_WEAPON_NAMES = {R.string.launch_weapon0,
            R.string.launch_weapon1, R.string.launch_weapon2,
            R.string.launch_weapon3, R.string.launch_weapon4,
            R.string.launch_weapon5, R.string.launch_weapon6};

    /** String ids of the launch weapon descriptions. */
    int[] LAUNCH_WEAPON_INFOS = {R.string.LaunchWeaponInfo0,
            R.string.LaunchWeaponInfo1, R.string.LaunchWeaponInfo2,
            R.string.LaunchWeaponInfo3, R.string.LaunchWeaponInfo4,
            R.string.LaunchWeaponInfo5, R.string.LaunchWeaponInfo6};

    /** Achievement titles. */
    String[] ACHIEVEMENT_NAMES = {"Juggler", "Jazon",
            "Kill Zombie", "Armaggedon", "Zombie W.Kenobi", "Papelurgical",
            "Nerd", "Lethal Shot", "Zombie Balboa", "Initiate", "Professional",
            "Master", "Social Zombie", "Zombie Killer", "Ducktonator", "KONG",
            "Trick or Treat", "Klak klak Boom", "Paperzombieland", "O Brotha",
            "Buried"};

}
