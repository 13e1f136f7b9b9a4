/*
 * Resolves an emoji identity code, such as "[(wm3)]", to its entity by scanning eight fixed tables
 * in turn: man, woman, four VIP tiers, sheep, then colour sheep. Each table's getData() returns an
 * array built once at class load, so a lookup allocates nothing. The first table holding an equal
 * code wins, and a code found nowhere yields null.
 */
package com.easemob.easeui.controller;

import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.model.WelretraChatIconColorSheepDatas;
import com.easemob.easeui.model.WelretraChatIconManDatas;
import com.easemob.easeui.model.WelretraChatIconSheepDatas;
import com.easemob.easeui.model.WelretraChatIconWomanDatas;
import com.easemob.easeui.model.WelretraVIPCenturionData;
import com.easemob.easeui.model.WelretraVIPGodData;
import com.easemob.easeui.model.WelretraVIPPlatinumData;
import com.easemob.easeui.model.WelretraVIPPremierData;

import java.util.Map;

public class WelretraChatInfoProvider implements EaseUI.EaseEmojiconInfoProvider{

	/**
	 * 根据规则，获取到emoji图标对应的实体
	 * @param emojiconIdentityCode
	 * @return
	 */
	@Override
	public EaseEmojicon getEmojiconInfo(String emojiconIdentityCode) {
		// A null code returns null at once; otherwise the equals calls below would throw
		// NullPointerException.
		if(emojiconIdentityCode==null){
			return null;
		}
		//男生字符
		EaseEmojicon[] datas=WelretraChatIconManDatas.getData();
		for(int i=0;i<datas.length;i++){
			// The call is code.equals(entry code), so an entry whose own code is null never
			// matches and does not throw.
			if(emojiconIdentityCode.equals(datas[i].getIdentityCode())){
				return datas[i];
			}
		}
		//女生字符
		datas=WelretraChatIconWomanDatas.getData();
		for(int i=0;i<datas.length;i++){
			if(emojiconIdentityCode.equals(datas[i].getIdentityCode())){
				return datas[i];
			}
		}
		//VIP礼物
		datas = WelretraVIPGodData.getData();
		for(int i=0;i<datas.length;i++){
			if(emojiconIdentityCode.equals(datas[i].getIdentityCode())){
				return datas[i];
			}
		}
		datas = WelretraVIPPremierData.getData();
		for(int i=0;i<datas.length;i++){
			if(emojiconIdentityCode.equals(datas[i].getIdentityCode())){
				return datas[i];
			}
		}
		datas = WelretraVIPPlatinumData.getData();
		for(int i=0;i<datas.length;i++){
			if(emojiconIdentityCode.equals(datas[i].getIdentityCode())){
				return datas[i];
			}
		}
		datas = WelretraVIPCenturionData.getData();
		for(int i=0;i<datas.length;i++){
			if(emojiconIdentityCode.equals(datas[i].getIdentityCode())){
				return datas[i];
			}
		}

		datas = WelretraChatIconSheepDatas.getData();
		for(int i=0;i<datas.length;i++){
			if(emojiconIdentityCode.equals(datas[i].getIdentityCode())){
				return datas[i];
			}
		}

		// Worst case: "[(sc1)]" is reached only after 24+24+2+2+2+2+24 = 80 failed checks, and it
		// matches on the 81st.
		datas = WelretraChatIconColorSheepDatas.getData();
		for(int i=0;i<datas.length;i++){
			if(emojiconIdentityCode.equals(datas[i].getIdentityCode())){
				return datas[i];
			}
		}
		return null;
	}

	@Override
	public Map<String, Object> getTextEmojiconMapping() {
		// Returns null rather than a map, so this provider supplies no text mapping.
		return null;
	}

}
