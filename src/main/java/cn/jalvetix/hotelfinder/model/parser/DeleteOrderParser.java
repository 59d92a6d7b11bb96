package cn.jalvetix.hotelfinder.model.parser;

import cn.jalvetix.hotelfinder.model.parser.adapter.DeleteOrderResponseAdapter;

/**
 * provide the method for parser the xml data from the deleting order request
 * 
 * @see DefaultBasicParser
 */
public class DeleteOrderParser extends DefaultBasicParser<DeleteOrderResponseAdapter> {

    /**
     * Adds no element handling of its own; all parsing comes from DefaultBasicParser.
     */
    public DeleteOrderParser(DeleteOrderResponseAdapter adapter) {
        this.adapter = adapter;
    }
    
}
