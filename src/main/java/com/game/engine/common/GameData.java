/*
 * Holds the game's fixed lookup tables and a set of small data holders. They sit in one interface,
 * so every field is implicitly public static final and every nested class implicitly public
 * static. Most tables are Android resource ids grouped by map, stage, model, weapon or sound. Many
 * are index-aligned: entry i of one array goes with entry i of its partners, so reordering or
 * resizing one means doing the same to the others. A few tables are filled by static builder
 * methods that run once when the interface is initialized; slots they skip keep the zero or false
 * default. The array references are final, but their elements stay writable and are shared by all
 * readers.
 */
package com.game.engine.common;

public interface GameData {

	  /**
	   * Vec2 and Point2 have the same two float fields but are unrelated types, so neither can be
	   * assigned where the other is expected. Segment uses one for each end.
	   */
	  class Vec2 { public float x, y; }
	  class Point2 { public float x, y; }

	  /**
	   * A plain holder whose fields all start at zero. Nothing here sets or checks them, so any
	   * ranges they must keep are enforced by the code that fills them.
	   */
	  class Body {
	    public float x, y;
	    public float z, dirX;
	    public float dirY, dirZ;
	    public float animSpeed;
	    public float distance;
	    public int pointIndex;
	  }

	  /**
	   * Owns one Vec2 and one Point2, created with the Segment and never replaced by its own
	   * methods. A caller that keeps a reference to start or end therefore sees later writes made
	   * through set.
	   */
	  class Segment {
	    public Vec2 start = new Vec2();
	    public Point2 end = new Point2();
	    /**
	     * Leaves both ends at (0, 0).
	     */
	    public Segment() {}
	    /**
	     * Writes four coordinates into the ends that were already allocated. For example, new
	     * Segment(1, 2, 3, 4) gives start (1, 2) and end (3, 4).
	     */
	    public Segment(float x1, float y1, float x2, float y2) { start.x = x1; start.y = y1; end.x = x2; end.y = y2; }
	    /**
	     * Makes the same four writes as the four-argument constructor, so one Segment can be
	     * reused for many lines without allocating.
	     */
	    public void set(float x1, float y1, float x2, float y2) { start.x = x1; start.y = y1; end.x = x2; end.y = y2; }
	  }

	  /**
	   * The constructor sets only first and second. tag stays 0 until a caller assigns it.
	   */
	  class Pair { public int tag; public int first; public int second;
	    public Pair(int a, int b) { first = a; second = b; }
	  }

	  /**
	   * The five groups A to E hold two, two, four, two and two digit strings. Code that walks
	   * them cannot assume one common length.
	   */
	  static final String[] productIdsA = new String[]{"100000009465", "100000012253"};
	  static final String[] productIdsB = new String[]{"100000012252", "100000012725"};
	  static final String[] productIdsC = new String[]{"100000012254", "100000012255", "100000012723", "100000012724"};
	  static final String[] productIdsD = new String[]{"100000012721", "100000012722"};
	  static final String[] productIdsE = new String[]{"100000021226", "100000025262"};
	  /**
	   * Sixteen texture resources, kept in step with etcTextureIds and drawableTextureIds, so all
	   * three lists must keep one order and one length. This list uses a raw resource at every
	   * index except 1, 5 and 6. Those three indices name the same drawable in all three lists.
	   */
	  static final int[] pvrTextureIds = new int[]{
	    com.aldemex.velraro.R.raw.cementeriozombies_pvr,
	    com.aldemex.velraro.R.drawable.text_shoots,
	    com.aldemex.velraro.R.raw.flare_pvr,
	    com.aldemex.velraro.R.raw.particulas_map_pvr,
	    com.aldemex.velraro.R.raw.fire_pvr,
	    com.aldemex.velraro.R.drawable.letters,
	    com.aldemex.velraro.R.drawable.marcadores,
	    com.aldemex.velraro.R.raw.bola_pvr,
	    com.aldemex.velraro.R.raw.disparo_difuse_pvr,
	    com.aldemex.velraro.R.raw.corte_difuse_pvr,
	    com.aldemex.velraro.R.raw.textura_explosivos_pvr,
	    com.aldemex.velraro.R.raw.zombiesgueto_pvr,
	    com.aldemex.velraro.R.raw.payasos_pvr,
	    com.aldemex.velraro.R.raw.cementeriobossinocente_pvr,
	    com.aldemex.velraro.R.raw.guetobossinocente_pvr,
	    com.aldemex.velraro.R.raw.parquebossinocente_pvr,
	  };

	  /**
	   * Uses a raw resource only at indices 2, 3, 4 and 7 to 10. Every other index reuses the
	   * plain drawable that drawableTextureIds holds at the same position.
	   */
	  static final int[] etcTextureIds = new int[]{
	    com.aldemex.velraro.R.drawable.cementeriozombies,
	    com.aldemex.velraro.R.drawable.text_shoots,
	    com.aldemex.velraro.R.raw.flare_etc,
	    com.aldemex.velraro.R.raw.particulas_map_etc,
	    com.aldemex.velraro.R.raw.fire_etc,
	    com.aldemex.velraro.R.drawable.letters,
	    com.aldemex.velraro.R.drawable.marcadores,
	    com.aldemex.velraro.R.raw.bola_etc,
	    com.aldemex.velraro.R.raw.disparo_difuse_etc,
	    com.aldemex.velraro.R.raw.corte_difuse_etc,
	    com.aldemex.velraro.R.raw.textura_explosivos_etc,
	    com.aldemex.velraro.R.drawable.zombiesgueto,
	    com.aldemex.velraro.R.drawable.payasos,
	    com.aldemex.velraro.R.drawable.cementeriobossinocente,
	    com.aldemex.velraro.R.drawable.guetobossinocente,
	    com.aldemex.velraro.R.drawable.parquebossinocente,
	  };

	  /**
	   * Every entry is a drawable, in the same order as the two compressed lists above. Index k
	   * here is the plain counterpart of index k there.
	   */
	  static final int[] drawableTextureIds = new int[]{
	    com.aldemex.velraro.R.drawable.cementeriozombies,
	    com.aldemex.velraro.R.drawable.text_shoots,
	    com.aldemex.velraro.R.drawable.flare,
	    com.aldemex.velraro.R.drawable.particulas_map,
	    com.aldemex.velraro.R.drawable.fire,
	    com.aldemex.velraro.R.drawable.letters,
	    com.aldemex.velraro.R.drawable.marcadores,
	    com.aldemex.velraro.R.drawable.bola,
	    com.aldemex.velraro.R.drawable.disparo_difuse,
	    com.aldemex.velraro.R.drawable.corte_difuse,
	    com.aldemex.velraro.R.drawable.textura_explosivos,
	    com.aldemex.velraro.R.drawable.zombiesgueto,
	    com.aldemex.velraro.R.drawable.payasos,
	    com.aldemex.velraro.R.drawable.cementeriobossinocente,
	    com.aldemex.velraro.R.drawable.guetobossinocente,
	    com.aldemex.velraro.R.drawable.parquebossinocente,
	  };

	  /**
	   * Three entries in the fixed order cementerio, guetto, parque. The same order holds for
	   * pvrMapIds, mapDrawableIds, the three background lists, frontalModelIds, leftModelIds and
	   * rightModelIds. One map index therefore picks the matching entry from each of them.
	   */
	  static final int[] etcMapIds = new int[]{
	    com.aldemex.velraro.R.raw.cementerio_etc,
	    com.aldemex.velraro.R.raw.guetto_etc,
	    com.aldemex.velraro.R.raw.parque_etc,
	  };

	  static final int[] pvrMapIds = new int[]{
	    com.aldemex.velraro.R.raw.cementerio_pvr,
	    com.aldemex.velraro.R.raw.guetto_pvr,
	    com.aldemex.velraro.R.raw.parque_pvr,
	  };

	  static final int[] mapDrawableIds = new int[]{
	    com.aldemex.velraro.R.drawable.cementerio,
	    com.aldemex.velraro.R.drawable.guetto,
	    com.aldemex.velraro.R.drawable.parque,
	  };

	  /**
	   * Backgrounds come as drawable, PVR and ETC lists, just as the map textures do, in the same
	   * three-map order.
	   */
	  static final int[] backgroundDrawableIds = new int[]{
	    com.aldemex.velraro.R.drawable.cementerio_background,
	    com.aldemex.velraro.R.drawable.guetto_background,
	    com.aldemex.velraro.R.drawable.parque_background,
	  };

	  static final int[] pvrBackgroundIds = new int[]{
	    com.aldemex.velraro.R.raw.cementerio_background_pvr,
	    com.aldemex.velraro.R.raw.guetto_background_pvr,
	    com.aldemex.velraro.R.raw.parque_background_pvr,
	  };

	  static final int[] etcBackgroundIds = new int[]{
	    com.aldemex.velraro.R.raw.cementerio_background_etc,
	    com.aldemex.velraro.R.raw.guetto_background_etc,
	    com.aldemex.velraro.R.raw.parque_background_etc,
	  };

	  /**
	   * Eleven texture names. layerNames below lists nine of them in a different order, so a
	   * position in one list is not a position in the other.
	   */
	  static final String[] textureNames = new String[]{
	    "zombietexture",
	    "humanbosstexture",
	    "background",
	    "particles",
	    "firegun",
	    "cutgun",
	    "launchergun",
	    "world",
	    "flare",
	    "fire",
	    "paperball",
	  };

	  /**
	   * Leaves out zombietexture and humanbosstexture. It starts with world, which is eighth in
	   * textureNames, so indices differ between the two lists even for shared names.
	   */
	  static final String[] layerNames = new String[]{
	    "world",
	    "background",
	    "firegun",
	    "cutgun",
	    "launchergun",
	    "particles",
	    "flare",
	    "fire",
	    "paperball",
	  };

	  /**
	   * Thirty-six stages, twelve per map, aligned index for index with stageLevelIds. Stage i
	   * belongs to map i / 12 in the cementerio, guetto, parque order. For example, index 13 is
	   * STAGE_2_12, pairs with guetto_12, and 13 / 12 = 1 is guetto's map index.
	   */
	  static final String[] stageNames = new String[]{
	    "STAGE_1_11",
	    "STAGE_1_12",
	    "STAGE_1_13",
	    "STAGE_1_14",
	    "STAGE_1_21",
	    "STAGE_1_22",
	    "STAGE_1_23",
	    "STAGE_1_24",
	    "STAGE_1_31",
	    "STAGE_1_32",
	    "STAGE_1_33",
	    "STAGE_1_34",
	    "STAGE_2_11",
	    "STAGE_2_12",
	    "STAGE_2_13",
	    "STAGE_2_14",
	    "STAGE_2_21",
	    "STAGE_2_22",
	    "STAGE_2_23",
	    "STAGE_2_24",
	    "STAGE_2_31",
	    "STAGE_2_32",
	    "STAGE_2_33",
	    "STAGE_2_34",
	    "STAGE_3_11",
	    "STAGE_3_12",
	    "STAGE_3_13",
	    "STAGE_3_14",
	    "STAGE_3_21",
	    "STAGE_3_22",
	    "STAGE_3_23",
	    "STAGE_3_24",
	    "STAGE_3_31",
	    "STAGE_3_32",
	    "STAGE_3_33",
	    "STAGE_3_34",
	  };

	  /**
	   * Must keep exactly the length and order of stageNames. Dropping or inserting one entry
	   * shifts every later stage onto a neighbouring level resource.
	   */
	  static final int[] stageLevelIds = new int[]{
	    com.aldemex.velraro.R.raw.cementerio_11,
	    com.aldemex.velraro.R.raw.cementerio_12,
	    com.aldemex.velraro.R.raw.cementerio_13,
	    com.aldemex.velraro.R.raw.cementerio_14,
	    com.aldemex.velraro.R.raw.cementerio_21,
	    com.aldemex.velraro.R.raw.cementerio_22,
	    com.aldemex.velraro.R.raw.cementerio_23,
	    com.aldemex.velraro.R.raw.cementerio_24,
	    com.aldemex.velraro.R.raw.cementerio_31,
	    com.aldemex.velraro.R.raw.cementerio_32,
	    com.aldemex.velraro.R.raw.cementerio_33,
	    com.aldemex.velraro.R.raw.cementerio_34,
	    com.aldemex.velraro.R.raw.guetto_11,
	    com.aldemex.velraro.R.raw.guetto_12,
	    com.aldemex.velraro.R.raw.guetto_13,
	    com.aldemex.velraro.R.raw.guetto_14,
	    com.aldemex.velraro.R.raw.guetto_21,
	    com.aldemex.velraro.R.raw.guetto_22,
	    com.aldemex.velraro.R.raw.guetto_23,
	    com.aldemex.velraro.R.raw.guetto_24,
	    com.aldemex.velraro.R.raw.guetto_31,
	    com.aldemex.velraro.R.raw.guetto_32,
	    com.aldemex.velraro.R.raw.guetto_33,
	    com.aldemex.velraro.R.raw.guetto_34,
	    com.aldemex.velraro.R.raw.parque_11,
	    com.aldemex.velraro.R.raw.parque_12,
	    com.aldemex.velraro.R.raw.parque_13,
	    com.aldemex.velraro.R.raw.parque_14,
	    com.aldemex.velraro.R.raw.parque_21,
	    com.aldemex.velraro.R.raw.parque_22,
	    com.aldemex.velraro.R.raw.parque_23,
	    com.aldemex.velraro.R.raw.parque_24,
	    com.aldemex.velraro.R.raw.parque_31,
	    com.aldemex.velraro.R.raw.parque_32,
	    com.aldemex.velraro.R.raw.parque_33,
	    com.aldemex.velraro.R.raw.parque_34,
	  };

	  /**
	   * Vertex and fragment sources come in pairs from index 0 to 19, so pair k sits at 2k and 2k
	   * + 1. From index 20 the pattern breaks: one lone vertex source, then the textsimple pair at
	   * 21 and 22, then five fragment-only sources at 23 to 27. Indexing by 2k only holds for the
	   * first ten pairs.
	   */
	  static final int[] shaderIds = new int[]{
	    com.aldemex.velraro.R.raw.simple_vsh,
	    com.aldemex.velraro.R.raw.simple_fsh,
	    com.aldemex.velraro.R.raw.paper_vsh,
	    com.aldemex.velraro.R.raw.paper_fsh,
	    com.aldemex.velraro.R.raw.papersimple_vsh,
	    com.aldemex.velraro.R.raw.papersimple_fsh,
	    com.aldemex.velraro.R.raw.simpleflash_vsh,
	    com.aldemex.velraro.R.raw.simpleflash_fsh,
	    com.aldemex.velraro.R.raw.paperflash_vsh,
	    com.aldemex.velraro.R.raw.paperflash_fsh,
	    com.aldemex.velraro.R.raw.particlesimple_vsh,
	    com.aldemex.velraro.R.raw.particlesimple_fsh,
	    com.aldemex.velraro.R.raw.ambient_vsh,
	    com.aldemex.velraro.R.raw.ambient_fsh,
	    com.aldemex.velraro.R.raw.particleconfetti_vsh,
	    com.aldemex.velraro.R.raw.particleconfetti_fsh,
	    com.aldemex.velraro.R.raw.sprite_vsh,
	    com.aldemex.velraro.R.raw.sprite_fsh,
	    com.aldemex.velraro.R.raw.particlefire_vsh,
	    com.aldemex.velraro.R.raw.particlefire_fsh,
	    com.aldemex.velraro.R.raw.particletrajec_vsh,
	    com.aldemex.velraro.R.raw.textsimple_vsh,
	    com.aldemex.velraro.R.raw.textsimple_fsh,
	    com.aldemex.velraro.R.raw.simplecolor_fsh,
	    com.aldemex.velraro.R.raw.simpledark_fsh,
	    com.aldemex.velraro.R.raw.paperdark_fsh,
	    com.aldemex.velraro.R.raw.simplered_fsh,
	    com.aldemex.velraro.R.raw.paperred_fsh,
	  };

	  // Seven animation slots per model of animationPzmIds; -1 marks an empty slot.
	  static final int[] animationPzaIds = new int[]{
	    com.aldemex.velraro.R.raw.human1_impacto_pza,
	    com.aldemex.velraro.R.raw.human1_palmar_pza,
	    com.aldemex.velraro.R.raw.human1_walking_pza,
	    0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.zombie_dientes_impacto_pza,
	    com.aldemex.velraro.R.raw.zombie_dientes_palmar_pza,
	    com.aldemex.velraro.R.raw.zombie_dientes_walking_pza,
	    com.aldemex.velraro.R.raw.zombie_dientes_papear_pza,
	    0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.boss1_impacto_pza,
	    com.aldemex.velraro.R.raw.boss1_palmar_pza,
	    com.aldemex.velraro.R.raw.boss1_walking_pza,
	    com.aldemex.velraro.R.raw.boss1_papear_pza,
	    0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.boss1_lanzar_pza,
	    0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.zombie_pala_impacto_pza,
	    com.aldemex.velraro.R.raw.zombie_pala_palmar_pza,
	    com.aldemex.velraro.R.raw.zombie_pala_walking_pza,
	    com.aldemex.velraro.R.raw.zombie_pala_papear_pza,
	    com.aldemex.velraro.R.raw.zombie_pala_aparicion_pza,
	    0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.zombie_pala_zarpazo_pza,
	    com.aldemex.velraro.R.raw.zombie_chica_impacto_pza,
	    com.aldemex.velraro.R.raw.zombie_chica_palmar_pza,
	    com.aldemex.velraro.R.raw.zombie_chica_walking_pza,
	    com.aldemex.velraro.R.raw.zombie_chica_papear_pza,
	    0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.human2_impacto_pza,
	    com.aldemex.velraro.R.raw.human2_palmar_pza,
	    com.aldemex.velraro.R.raw.human2_walking_pza,
	    0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.zombie_latin_impacto_pza,
	    com.aldemex.velraro.R.raw.zombie_latin_palmar_pza,
	    com.aldemex.velraro.R.raw.zombie_latin_walking_pza,
	    com.aldemex.velraro.R.raw.zombie_latin_papear_pza,
	    com.aldemex.velraro.R.raw.zombie_latin_aparicion_pza,
	    0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.zombie_latin_zarpazo_pza,
	    com.aldemex.velraro.R.raw.boss2_impacto_pza,
	    com.aldemex.velraro.R.raw.boss2_palmar_pza,
	    com.aldemex.velraro.R.raw.boss2_walking_pza,
	    com.aldemex.velraro.R.raw.boss2_papear_pza,
	    0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.boss2_lanzar_pza,
	    0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.zombie_funky_impacto_pza,
	    com.aldemex.velraro.R.raw.zombie_funky_palmar_pza,
	    com.aldemex.velraro.R.raw.zombie_funky_walking_pza,
	    com.aldemex.velraro.R.raw.zombie_funky_papear_pza,
	    0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.zombie_mejicano_impacto_pza,
	    com.aldemex.velraro.R.raw.zombie_mejicano_palmar_pza,
	    com.aldemex.velraro.R.raw.zombie_mejicano_walking_pza,
	    com.aldemex.velraro.R.raw.zombie_mejicano_papear_pza,
	    0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.human3_impacto_pza,
	    com.aldemex.velraro.R.raw.human3_palmar_pza,
	    com.aldemex.velraro.R.raw.human3_walking_pza,
	    0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.zombie_payaso_sombrero_impacto_pza,
	    com.aldemex.velraro.R.raw.zombie_payaso_sombrero_palmar_pza,
	    com.aldemex.velraro.R.raw.zombie_payaso_sombrero_walking_pza,
	    com.aldemex.velraro.R.raw.zombie_payaso_sombrero_papear_pza,
	    0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.boss3_impacto_pza,
	    com.aldemex.velraro.R.raw.boss3_palmar_pza,
	    com.aldemex.velraro.R.raw.boss3_walking_pza,
	    com.aldemex.velraro.R.raw.boss3_papear_pza,
	    0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.boss3_lanzar_pza,
	    0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.zombie_payaso_gordo_impacto_pza,
	    com.aldemex.velraro.R.raw.zombie_payaso_gordo_palmar_pza,
	    com.aldemex.velraro.R.raw.zombie_payaso_gordo_walking_pza,
	    com.aldemex.velraro.R.raw.zombie_payaso_gordo_papear_pza,
	    com.aldemex.velraro.R.raw.zombie_payaso_gordo_aparicion_pza,
	    0xFFFFFFFF,
	    com.aldemex.velraro.R.raw.zombie_payaso_gordo_zarpazo_pza,
	    com.aldemex.velraro.R.raw.zombie_payaso_peke_impacto_pza,
	    com.aldemex.velraro.R.raw.zombie_payaso_peke_palmar_pza,
	    com.aldemex.velraro.R.raw.zombie_payaso_peke_walking_pza,
	    com.aldemex.velraro.R.raw.zombie_payaso_peke_papear_pza,
	    0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
	  };

	  /**
	   * Fifteen models, and model m's animations fill animationPzaIds[7 * m] to [7 * m + 6]. Each
	   * slot position keeps one animation name across models: 0 impacto, 1 palmar, 2 walking, 3
	   * papear, 4 aparicion, 5 lanzar, 6 zarpazo. For example, boss1 is model 2, so its slots are
	   * 14 to 20; slot 19 holds boss1_lanzar and slots 18 and 20 are -1. Adding a model here means
	   * appending exactly seven slots there.
	   */
	  static final int[] animationPzmIds = new int[]{
	    com.aldemex.velraro.R.raw.human1_pzm,
	    com.aldemex.velraro.R.raw.zombie_dientes_pzm,
	    com.aldemex.velraro.R.raw.boss1_pzm,
	    com.aldemex.velraro.R.raw.zombie_pala_pzm,
	    com.aldemex.velraro.R.raw.zombie_chica_pzm,
	    com.aldemex.velraro.R.raw.human2_pzm,
	    com.aldemex.velraro.R.raw.zombie_latin_pzm,
	    com.aldemex.velraro.R.raw.boss2_pzm,
	    com.aldemex.velraro.R.raw.zombie_funky_pzm,
	    com.aldemex.velraro.R.raw.zombie_mejicano_pzm,
	    com.aldemex.velraro.R.raw.human3_pzm,
	    com.aldemex.velraro.R.raw.zombie_payaso_sombrero_pzm,
	    com.aldemex.velraro.R.raw.boss3_pzm,
	    com.aldemex.velraro.R.raw.zombie_payaso_gordo_pzm,
	    com.aldemex.velraro.R.raw.zombie_payaso_peke_pzm,
	  };

	  /**
	   * Forty-five values, which divide evenly into 15 triples, the same count as the models in
	   * animationPzmIds. The six-per-line layout of the source does not mark that split.
	   */
	  static final float[] enemyStats = new float[]{
	    2f, 0f, 300f, 2f, 0f, 300f,
	    3f, 0.4f, 200f, 2f, 0.1f, 300f,
	    2f, 0f, 100f, 2f, 0f, 300f,
	    2f, 0.4f, 300f, 4f, 0.5f, 150f,
	    2f, 0f, 200f, 2f, 0f, 100f,
	    2f, 0f, 300f, 3f, 0f, 300f,
	    5f, 0.6f, 20f, 3f, 0.5f, 200f,
	    2f, 0f, 100f,
	  };

	  /**
	   * Builds a 120-slot table once, when the interface is initialized. Slots not written stay 0,
	   * and several written values are negative, so zero and negative entries are part of the
	   * data.
	   */
	  static int[] buildSpawnTable() {
	    // Every tenth slot repeats one value within each run of 40: 403 at slots 0, 10, 20 and 30,
	    // 374 at 40 to 70, and 397 at 80 to 110.
	    int[] t = new int[120]; t[0] = 403; t[2] = 323; t[5] = 212; t[6] = 460; t[8] = 308; t[10] = 403; t[12] = -270; t[13] = 140; t[14] = 423; t[15] = 212; t[17] = 173; t[18] = 655; t[20] = 403; t[22] = -460; t[23] = 140; t[24] = 212; t[25] = 212; t[26] = 691; t[28] = 482; t[30] = 403; t[32] = -81; t[33] = 140; t[34] = 634; t[35] = 212; t[36] = 230; t[37] = 173; t[38] = 828; t[40] = 374; t[42] = 335; t[44] = 615; t[46] = 418; t[48] = 444; t[50] = 374; t[52] = 667; t[54] = 337; t[55] = 186; t[57] = 127; t[58] = 795; t[60] = 374; t[62] = 501; t[65] = 186; t[66] = 627; t[68] = 619; t[70] = 374; t[72] = 832; t[74] = 674; t[75] = 186; t[76] = 210; t[77] = 127; t[79] = 134; t[80] = 397; t[82] = 323; t[84] = 412; t[86] = 208; t[88] = 277; t[90] = 397; t[92] = 737; t[94] = 818; t[96] = -418; t[97] = 204; t[98] = 652; t[100] = 397; t[102] = 531; t[104] = 615; t[106] = 345; t[108] = 463; t[110] = 397; t[113] = 144; t[115] = 242; t[116] = -279; t[117] = 204; t[118] = 839; return t;
	  }
	  static final int[] spawnTable = buildSpawnTable();

	  /**
	   * Builds a 150-slot table in the same way. Unwritten slots stay 0, and the written values
	   * include negatives such as -460 at slot 12 and -9 at slot 110.
	   */
	  static int[] buildSpawnTableExt() {
	    int[] t = new int[150]; t[1] = 194; t[2] = 109; t[3] = 140; t[4] = 513; t[6] = 230; t[9] = 161; t[10] = 403; t[11] = 194; t[12] = -460; t[13] = 276; t[15] = 422; t[16] = 460; t[17] = 173; t[18] = 308; t[19] = 161; t[20] = 615; t[22] = -270; t[23] = 276; t[24] = 212; t[25] = 422; t[26] = 691; t[27] = 173; t[28] = 482; t[29] = 161; t[30] = 615; t[31] = 194; t[32] = -81; t[33] = 276; t[34] = 423; t[35] = 422; t[37] = 294; t[38] = 655; t[39] = 181; t[40] = 615; t[41] = 194; t[42] = 109; t[43] = 276; t[44] = 634; t[45] = 422; t[46] = 230; t[47] = 294; t[48] = 828; t[49] = 161; t[51] = 138; t[53] = 134; t[55] = 369; t[56] = 421; t[57] = 127; t[58] = 176; t[59] = 134; t[60] = 374; t[61] = 138; t[62] = 335; t[63] = 134; t[64] = 614; t[65] = 369; t[67] = 253; t[68] = 620; t[69] = 134; t[70] = 579; t[71] = 138; t[72] = 501; t[73] = 134; t[75] = 554; t[76] = 210; t[77] = 253; t[78] = 796; t[79] = 134; t[80] = 784; t[81] = 138; t[82] = 667; t[83] = 134; t[84] = 337; t[85] = 554; t[86] = 412; t[87] = 253; t[88] = 836; t[89] = -401; t[90] = 784; t[91] = 138; t[92] = 832; t[93] = 134; t[94] = 674; t[95] = 554; t[96] = 631; t[97] = 253; t[98] = 836; t[99] = -267; t[100] = -411; t[101] = 209; t[102] = 207; t[103] = 144; t[104] = 204; t[105] = 242; t[106] = -142; t[107] = 204; t[109] = 164; t[110] = -9; t[111] = 209; t[112] = 530; t[113] = 144; t[114] = 615; t[115] = 242; t[116] = 67; t[117] = 204; t[118] = 277; t[119] = 164; t[120] = 194; t[121] = 209; t[122] = 737; t[123] = 144; t[124] = 818; t[125] = 242; t[126] = 204; t[127] = 204; t[128] = 463; t[129] = 164; t[130] = 396; t[131] = 209; t[133] = 287; t[135] = 483; t[136] = 342; t[137] = 204; t[138] = 652; t[139] = 164; t[140] = 396; t[141] = 209; t[142] = 207; t[143] = 287; t[144] = 204; t[145] = 483; t[146] = 480; t[147] = 204; t[148] = 839; t[149] = 164; return t;
	  }
	  static final int[] spawnTableExt = buildSpawnTableExt();

	  static boolean[] buildUnlockFlags() {
	    // Twenty flags with only the first set true. Every other entry relies on the false default
	    // of a new boolean array.
	    boolean[] a = new boolean[20]; a[0] = true; return a;
	  }
	  /**
	   * final fixes only the array reference. Writes to its elements are seen by every piece of
	   * code that reads unlockFlags afterwards.
	   */
	  static final boolean[] unlockFlags = buildUnlockFlags();

	  /**
	   * The backdrop's pixel rectangle on the "background" texture (x, y, width, height). This yields
	   * {0, 0, 512, 285}, where the first two values come from the zero default.
	   */
	  static short[] buildBackgroundRegion() {
	    short[] a = new short[4]; a[2] = 512; a[3] = 285; return a;
	  }
	  static final short[] backgroundRegion = buildBackgroundRegion();

	  /**
	   * Thirty-nine sounds addressed by position. Inserting or removing one shifts the index of
	   * every sound after it.
	   */
	  static final int[] soundIds = new int[]{
	    com.aldemex.velraro.R.raw.buclegame,
	    com.aldemex.velraro.R.raw.shotgun,
	    com.aldemex.velraro.R.raw.shotgun_reload,
	    com.aldemex.velraro.R.raw.thunder,
	    com.aldemex.velraro.R.raw.cutter,
	    com.aldemex.velraro.R.raw.explosion,
	    com.aldemex.velraro.R.raw.chainsawend,
	    com.aldemex.velraro.R.raw.chainsaw,
	    com.aldemex.velraro.R.raw.chainsawfail,
	    com.aldemex.velraro.R.raw.punch,
	    com.aldemex.velraro.R.raw.splash,
	    com.aldemex.velraro.R.raw.choosestage,
	    com.aldemex.velraro.R.raw.chooseweapon,
	    com.aldemex.velraro.R.raw.gameover,
	    com.aldemex.velraro.R.raw.error,
	    com.aldemex.velraro.R.raw.impacto,
	    com.aldemex.velraro.R.raw.balldestroy,
	    com.aldemex.velraro.R.raw.attack,
	    com.aldemex.velraro.R.raw.eat,
	    com.aldemex.velraro.R.raw.empty_gun2,
	    com.aldemex.velraro.R.raw.neontube,
	    com.aldemex.velraro.R.raw.rollercoaster,
	    com.aldemex.velraro.R.raw.clin,
	    com.aldemex.velraro.R.raw.stamp,
	    com.aldemex.velraro.R.raw.lasercannonend,
	    com.aldemex.velraro.R.raw.lasercannon,
	    com.aldemex.velraro.R.raw.lasercannonfail,
	    com.aldemex.velraro.R.raw.radial,
	    com.aldemex.velraro.R.raw.radialfail,
	    com.aldemex.velraro.R.raw.barret,
	    com.aldemex.velraro.R.raw.colt_reload,
	    com.aldemex.velraro.R.raw.lightsaber,
	    com.aldemex.velraro.R.raw.cannon,
	    com.aldemex.velraro.R.raw.katana,
	    com.aldemex.velraro.R.raw.tijeras,
	    com.aldemex.velraro.R.raw.matasuegras,
	    com.aldemex.velraro.R.raw.groung,
	    com.aldemex.velraro.R.raw.axe,
	    com.aldemex.velraro.R.raw.diskete,
	  };

	  static final int[] projectileModelIds = new int[]{
	    com.aldemex.velraro.R.raw.impacto_pzm,
	    com.aldemex.velraro.R.raw.bola_papel_pzm,
	  };

	  /**
	   * Seven throwable models. launchWeaponStats holds 49 values, exactly seven runs of seven.
	   */
	  static final int[] throwableModelIds = new int[]{
	    com.aldemex.velraro.R.raw.patito_pzm,
	    com.aldemex.velraro.R.raw.mono_pzm,
	    com.aldemex.velraro.R.raw.butano_pzm,
	    com.aldemex.velraro.R.raw.granada_pzm,
	    com.aldemex.velraro.R.raw.mina_tanque_pzm,
	    com.aldemex.velraro.R.raw.calabaza_pzm,
	    com.aldemex.velraro.R.raw.dentadura_pzm,
	  };

	  /**
	   * Eleven models, matching the eleven rows of twelve values in cutWeaponStats.
	   */
	  static final int[] meleeModelIds = new int[]{
	    com.aldemex.velraro.R.raw.axe_pzm,
	    com.aldemex.velraro.R.raw.cutter_pzm,
	    com.aldemex.velraro.R.raw.diskete_pzm,
	    com.aldemex.velraro.R.raw.katana_pzm,
	    com.aldemex.velraro.R.raw.lasercannon_pzm,
	    com.aldemex.velraro.R.raw.lightsaber_pzm,
	    com.aldemex.velraro.R.raw.machete_pzm,
	    com.aldemex.velraro.R.raw.motosierra_pzm,
	    com.aldemex.velraro.R.raw.navaja_pzm,
	    com.aldemex.velraro.R.raw.tijeras_pzm,
	    com.aldemex.velraro.R.raw.radial_pzm,
	  };

	  /**
	   * Nine models, matching the 117 values of fireWeaponStats read as nine runs of thirteen.
	   */
	  static final int[] handheldModelIds = new int[]{
	    com.aldemex.velraro.R.raw.guante_boxeo_pzm,
	    com.aldemex.velraro.R.raw.matasuegras_pzm,
	    com.aldemex.velraro.R.raw.mano_pzm,
	    com.aldemex.velraro.R.raw.femur_pzm,
	    com.aldemex.velraro.R.raw.yoyo_pzm,
	    com.aldemex.velraro.R.raw.revolver_pzm,
	    com.aldemex.velraro.R.raw.fusco_pzm,
	    com.aldemex.velraro.R.raw.cannon_pzm,
	    com.aldemex.velraro.R.raw.barret_pzm,
	  };

	  /**
	   * Three meshes per map in the cementerio, guetto, parque order, so map m's meshes sit at 3 *
	   * m to 3 * m + 2. For example, parque is m = 2, giving 6 to 8.
	   */
	  static final int[] levelMeshIds = new int[]{
	    com.aldemex.velraro.R.raw.cementerio1_pzw,
	    com.aldemex.velraro.R.raw.cementerio2_pzw,
	    com.aldemex.velraro.R.raw.cementerio3_pzw,
	    com.aldemex.velraro.R.raw.guetto1_pzw,
	    com.aldemex.velraro.R.raw.guetto2_pzw,
	    com.aldemex.velraro.R.raw.guetto3_pzw,
	    com.aldemex.velraro.R.raw.parque1_pzw,
	    com.aldemex.velraro.R.raw.parque2_pzw,
	    com.aldemex.velraro.R.raw.parque3_pzw,
	  };

	  static final int[] frontalModelIds = new int[]{
	    com.aldemex.velraro.R.raw.cementerio_frontal_pzm,
	    com.aldemex.velraro.R.raw.guetto_frontal_pzm,
	    com.aldemex.velraro.R.raw.parque_frontal_pzm,
	  };

	  static final int[] leftModelIds = new int[]{
	    com.aldemex.velraro.R.raw.cementerio_izquierdo_pzm,
	    com.aldemex.velraro.R.raw.guetto_izquierdo_pzm,
	    com.aldemex.velraro.R.raw.parque_izquierdo_pzm,
	  };

	  static final int[] rightModelIds = new int[]{
	    com.aldemex.velraro.R.raw.cementerio_derecho_pzm,
	    com.aldemex.velraro.R.raw.guetto_derecho_pzm,
	    com.aldemex.velraro.R.raw.parque_derecho_pzm,
	  };

	  /**
	   * Twenty floats in four runs of five. In each run the third value is 0 and the last two are
	   * 0 or 1, and the four runs cover every 0/1 combination. The first two values range over
	   * 0.10 to 1 and -0.65 to -1.
	   */
	  static final float[] gunAnchors = new float[]{
	    0.10f, -0.65f, 0f, 0f, 0f, 1f, -0.65f, 0f, 1f, 0f, 1f, -1f, 0f, 1f, 1f, 0.10f, -1f, 0f, 0f, 1f,
	  };

	  /**
	   * Eleven rows of twelve floats, with row r starting at 12 * r. Every row opens with 0, -5,
	   * -7, 0, has 512 in its sixth place, and ends with 0 or 1. For example, row 2 is {0, -5, -7,
	   * 0, 149, 512, 77, 20, 700, 40, 200, 1}.
	   */
	  static final float[] cutWeaponStats = new float[]{
	    0f, -5f, -7f, 0f, 0f, 512f, 44f, 10f, 400f, -1f, 110f, 0f,
	    0f, -5f, -7f, 0f, 50f, 512f, 95f, 20f, 500f, 80f, 110f, 0f,
	    0f, -5f, -7f, 0f, 149f, 512f, 77f, 20f, 700f, 40f, 200f, 1f,
	    0f, -5f, -7f, 0f, 225f, 512f, 31f, 10f, 440f, -1f, 110f, 0f,
	    0f, -5f, -7f, 0f, 0f, 512f, 44f, 10f, 480f, -1f, 110f, 0f,
	    0f, -5f, -7f, 0f, 0f, 512f, 44f, 10f, 500f, -1f, 110f, 0f,
	    0f, -5f, -7f, 0f, 50f, 512f, 95f, 20f, 520f, -1f, 110f, 0f,
	    0f, -5f, -7f, 0f, 0f, 512f, 44f, 10f, 600f, -1f, 110f, 0f,
	    0f, -5f, -7f, 0f, 50f, 512f, 95f, 20f, 700f, 150f, 30f, 1f,
	    0f, -5f, -7f, 0f, 256f, 512f, 76f, 30f, 3000f, -1f, 20f, 0f,
	    0f, -5f, -7f, 0f, 0f, 512f, 44f, 10f, 750f, -1f, 300f, 1f,
	  };

	  /**
	   * The 117 values split into nine runs of thirteen, written two runs per line with the ninth
	   * alone; run r starts at 13 * r. Split that way, every run begins with 0. For example, run 1
	   * is {0, -16, -13, -25, -30, -1, 0, 0.4, 2, 850, 6, 0, 0}.
	   */
	  static final float[] fireWeaponStats = new float[]{
	    0f, -13f, -10f, -25f, -30f, 20f, 2f, 1f, 2f, 3000f, 0f, 1f, 0f, 0f, -16f, -13f, -25f, -30f, -1f, 0f, 0.4f, 2f, 850f, 6f, 0f, 0f,
	    0f, -13f, -10f, -25f, -30f, 14f, 7f, 3f, 2f, 3000f, 0f, 1f, 0f, 0f, -13f, -10f, -25f, -30f, 30f, 5f, 1f, 2f, 3000f, 0f, 1f, 0f,
	    0f, -13f, -10f, -25f, -30f, 8f, 1f, 5f, 2f, 3000f, 0f, 1f, 0f, 0f, -16f, -16f, -25f, 0f, -1f, 0f, 1.6f, 2f, 900f, 6f, 0f, 0f,
	    0f, -16f, -13f, -25f, -30f, -1f, 0f, 2f, 2f, 1250f, 6f, 0f, 0f, 0f, -16f, -13f, -25f, -30f, -1f, 0f, 10f, 2f, 3000f, 6f, 0f, 0f,
	    0f, -16f, -13f, -25f, -30f, -1f, 0f, 4f, 2f, 1400f, 6f, 0f, 0f,
	  };

	  /**
	   * The 49 values split into seven runs of seven, but the line breaks do not follow that
	   * split: the first line carries eight values and the last six. Read at 7 * k, every run
	   * starts 0, then a negative value, then -60. For example, the last run is {0, -30, -60,
	   * 3000, 1, 5, 200}.
	   */
	  static final float[] launchWeaponStats = new float[]{
	    0f, -30f, -60f, 100f, 1f, 20f, 100f, 0f,
	    -25f, -60f, 150f, 1f, 30f, 20f, 0f,
	    -27f, -60f, 250f, 1f, 30f, 5f, 0f,
	    -20f, -60f, 200f, 0f, 15f, 0f, 0f,
	    -20f, -60f, 400f, 0f, 15f, 0f, 0f,
	    -25f, -60f, 500f, 0f, 8f, 0f, 0f,
	    -30f, -60f, 3000f, 1f, 5f, 200f,
	  };

	  /**
	   * Twenty values climbing from 1.1 to 1.5 and back down, each value written twice in a row.
	   * The descent ends at 1 rather than 1.1, so the sequence is not symmetric.
	   */
	  static final float[] scaleFactors = new float[]{
	    1.1f, 1.1f, 1.2f, 1.2f, 1.3f, 1.3f, 1.4f, 1.4f, 1.5f, 1.5f, 1.4f, 1.4f, 1.3f, 1.3f, 1.2f, 1.2f, 1.1f, 1.1f, 1f, 1f,
	  };

	  /**
	   * The two shot impact cells on the "shoots" texture (x, y, width, height). This yields
	   * {0, 338, 191, 177}, the same length as impactCellB, with index 0 left at the default.
	   */
	  static short[] buildImpactCellA() {
	    short[] a = new short[4]; a[1] = 338; a[2] = 191; a[3] = 177; return a;
	  }
	  static final short[] impactCellA = buildImpactCellA();

	  static final short[] impactCellB = new short[]{
	    190, 332, 176, 177,
	  };

	  /**
	   * Five values falling from 1 to 0.1, with the last two equal.
	   */
	  static final float[] impactAlphas = new float[]{
	    1f, 0.5f, 0.2f, 0.1f, 0.1f,
	  };

	  /**
	   * uvXs, uvYs and uvWs hold 14, 18 and 22 values. An index that is valid in one of them is
	   * not bounded by the length of the others.
	   */
	  static final float[] uvXs = new float[]{
	    123f, 393f, 369f, 450f, 389f, 165f, 246f, 450f, 145f, 165f, 268f, 165f, 0f, 0f,
	  };

	  static final float[] uvYs = new float[]{
	    369f, 393f, 126f, 336f, 369f, 393f, 369f, 393f, 369f, 336f, 246f, 0f, 123f, 0f, 246f, 336f, 0f, 393f,
	  };

	  static final float[] uvWs = new float[]{
	    246f, 393f, 0f, 57f, 246f, 279f, 0f, 279f, 123f, 222f, 0f, 336f, 369f, 222f, 0f, 222f, 123f, 279f, 369f, 278f, 246f, 222f,
	  };

	  /**
	   * Three components, each between 0 and 1.
	   */
	  static final float[] colorValues = new float[]{
	    0.631f, 0.05f, 0.05f,
	  };

	  /**
	   * Seventy-five values, read as 15 runs of five: four whole numbers followed by a fraction.
	   * The first twelve runs all have 117 as the second value and 49 as the fourth. The last
	   * three runs differ, e.g. {0, 167, 148, 53, 0.295}.
	   */
	  static final float[] fontGlyphMetrics = new float[]{
	    347f, 117f, 46f, 49f, 0.071f, 0f, 117f, 33f, 49f, 0.046f, 33f, 117f, 33f, 49f, 0.049f, 66f, 117f, 39f, 49f, 0.051f, 105f, 117f, 36f, 49f, 0.055f, 141f, 117f, 40f, 49f, 0.051f, 180f, 117f, 40f, 49f, 0.057f, 221f, 117f, 40f, 49f, 0.051f, 261f, 117f, 44f, 49f, 0.061f, 305f, 117f, 42f, 49f, 0.057f, 393f, 117f, 51f, 49f, 0.061f, 444f, 117f, 43f, 49f, 0.071f,
	    420f, 0f, 57f, 44f, 0.082f,
	    122f, 60f, 163f, 60f, 0.315f,
	    0f, 167f, 148f, 53f, 0.295f,
	  };

	  /**
	   * Pixel rectangles of the floating labels on the "text" texture, four values each (x, y,
	   * width, height), so label k starts at 4*k. There are 92 slots, zero-filled except the listed
	   * indices.
	   */
	  static int[] buildLabelRegions() {
	    // For example, label 4, the first entry of scoreLabels, reads slots 16 to 19. Slot 16 is
	    // never written, which gives {0, 279, 73, 70}.
	    int[] t = new int[92]; t[0] = 204; t[1] = 168; t[2] = 136; t[3] = 46; t[4] = 204; t[5] = 125; t[6] = 167; t[7] = 43; t[9] = 48; t[10] = 107; t[11] = 48; t[12] = 371; t[13] = 138; t[14] = 141; t[15] = 49; t[17] = 279; t[18] = 73; t[19] = 70; t[20] = 169; t[21] = 279; t[22] = 89; t[23] = 72; t[24] = 428; t[25] = 240; t[26] = 84; t[27] = 65; t[28] = 73; t[29] = 279; t[30] = 96; t[31] = 70; t[32] = 382; t[34] = 106; t[35] = 50; t[38] = 126; t[39] = 48; t[41] = 349; t[42] = 42; t[43] = 45; t[44] = 262; t[45] = 292; t[46] = 71; t[47] = 70; t[48] = 382; t[49] = 50; t[50] = 118; t[51] = 49; t[52] = 382; t[53] = 99; t[54] = 115; t[55] = 40; t[57] = 96; t[58] = 110; t[59] = 45; t[60] = 227; t[61] = 78; t[62] = 155; t[63] = 47; t[64] = 211; t[65] = 214; t[66] = 102; t[67] = 45; t[69] = 223; t[70] = 212; t[71] = 56; t[72] = 109; t[73] = 94; t[74] = 95; t[75] = 49; t[76] = 117; t[77] = 143; t[78] = 78; t[79] = 39; t[80] = 117; t[81] = 182; t[82] = 87; t[83] = 41; t[84] = 125; t[86] = 113; t[87] = 57; t[89] = 141; t[90] = 117; t[91] = 76; return t;
	  }
	  static final int[] labelRegions = buildLabelRegions();

	  /**
	   * Label numbers in labelRegions for the score bonuses, the zombies' and humans' remarks and the
	   * blasts. scoreLabels, zombieLabels and humanLabels together list each of 0 to 11 exactly once,
	   * with no overlap, while blastLabels sits apart at 19 to 21. Moving an index into one of the
	   * three keeps that cover only if it is also removed from the one that held it.
	   */
	  static final int[] scoreLabels = new int[]{
	    4, 5, 6, 7,
	  };

	  static int[] buildZombieLabels() {
	    // Yields {0, 1, 11}; label 0 comes from the zero default, not an explicit write.
	    int[] a = new int[3]; a[1] = 1; a[2] = 11; return a;
	  }
	  static final int[] zombieLabels = buildZombieLabels();

	  static final int[] humanLabels = new int[]{
	    2, 3, 8, 9, 10,
	  };

	  /**
	   * Labels 19 to 21 read slots 76 to 87 of labelRegions. For example, label 19 is {117, 143,
	   * 78, 39}.
	   */
	  static final int[] blastLabels = new int[]{
	    19, 20, 21,
	  };

	  /**
	   * The attribute locations of a shader program, each named for the attribute ShaderProgram
	   * looks up; -1 where the program has no such attribute.
	   */
	  class Box {
	    /**
	     * A new Box holds 0 in every field, and 0 is itself a usable location. The -1 marker
	     * therefore only appears once real values have been written in.
	     */
	    public int geometricCoord, normal, ambient, textureCoord;
	    public int lifeTime, particleColor;
	    public int particleSize, position;
	  }

	  /**
	   * The uniform locations of a shader program, named the same way.
	   */
	  class Frame {
	    /**
	     * Like Box, every location starts at 0 until assigned, so a fresh Frame cannot be told
	     * apart from one whose uniforms all resolved to location 0.
	     */
	    public int modelview, projection, sampler, position;
	    public int invert, alpha, textColor, offsetUV;
	  }

	  /**
	   * Each Unit allocates its own five Geometry points when constructed, so two units never
	   * share a color or size object. life, drift and state start at 0.
	   */
	  class Unit {
	    public float life, drift;
	    public int state;
	    public com.game.engine.common.Geometry.Point3 direction = new com.game.engine.common.Geometry.Point3();
	    public com.game.engine.common.Geometry.Point3 startColor = new com.game.engine.common.Geometry.Point3();
	    public com.game.engine.common.Geometry.Point3 endColor = new com.game.engine.common.Geometry.Point3();
	    public com.game.engine.common.Geometry.Point2 startSize = new com.game.engine.common.Geometry.Point2();
	    public com.game.engine.common.Geometry.Point2 endSize = new com.game.engine.common.Geometry.Point2();
	  }

	  /**
	   * Eleven float fields, all 0 until written. Nothing here enforces a range or a default other
	   * than zero.
	   */
	  class Stats {
	    public float health, damage, speed, range, cooldown, knockback, armor, accuracy, critical, stun, weight;
	  }

	  /**
	   * Shares the animation, event and eventValue names with IntRect and adds a float position
	   * and animSpeed. All fields start at 0.
	   */
	  class Sprite {
	    public float x, y, z, animSpeed;
	    public int event;
	    public int eventValue;
	    public int animation;
	  }

	  /**
	   * Repeats Body's position, direction and animSpeed fields and adds travel, sampleDistance,
	   * remaining and sample. Everything starts at 0.
	   */
	  class Config {
	    public float x, y, z, dirX, dirY;
	    public float dirZ, animSpeed, travel, sampleDistance, remaining;
	    public int sample;
	  }

	  /**
	   * Holds four ints named point, animation, event and eventValue, all 0 until set, rather than
	   * corner or size values.
	   */
	  class IntRect {
	    public int point, animation, event, eventValue;
	  }
}
