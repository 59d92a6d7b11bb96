package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.UpdateItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

/**
 * 获取更新信息 -- 适配器 (更新配置信息)
 */
public class UpdateAdapter extends ItemAdapter<UpdateItem> {

}
