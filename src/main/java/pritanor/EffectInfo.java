/*
 * Pairs a string resource for an effect's label with its effect code; the codes 1700 to 1710 are
 * the cases EffectManager switches on.
 */
package pritanor;

public class EffectInfo {
	public int text_id,effect_id;
	
	public static final int
							ACT_EFFECT_NONE=1700,
							ACT_EFFECT_GRAYSCALE=1701,
							ACT_EFFECT_SEPIA=1702,
							ACT_EFFECT_LUTTO=1703,
							ACT_EFFECT_DEGAO=1704,
							ACT_EFFECT_VOMBE=1705,
							ACT_EFFECT_MELLI=1706,
							ACT_EFFECT_RELOO=1707,
							ACT_EFFECT_DIOMA=1708,
							ACT_EFFECT_VAOLA=1709,
							ACT_EFFECT_NIERA=1710;
	
	public EffectInfo(int text,int action){
		text_id=text;
		effect_id=action;
	}
	
	
}
