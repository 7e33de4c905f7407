package com.garnelin.data.processor;

import com.garnelin.data.hub.handler.json.DataHubResponseJson;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.hub.handler.json.FieldJson;
import com.garnelin.data.hub.handler.json.GetDataJsonMainHubResponse;
import com.garnelin.data.index.http.FieldInfoJson;
import com.garnelin.data.parser.ParsedDataField;
import com.garnelin.data.util.IndexUtil;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The Class DefaultExtractFieldsPreIndexDataProcessor. This is a default implementation of Pre Index Data Processor, which extracts the field specified in fieldinfo.
 */
public class DefaultExtractFieldsPreIndexDataProcessor implements PreIndexDataProcessor{

	static Logger log=Logger.getLogger(DefaultExtractFieldsPreIndexDataProcessor.class);

	/**
	 * The configuration map is ignored; this processor needs no settings.
	 */
	@Override
	public void initializeProcessor(Map<String,Object> configMap) {
		log.info("Initializing :"+this.getClass().getCanonicalName());
	}

	
	/**
	 * For the specified data, extract fields specified in field info and add them to the data's fields.
	 *
	 * @param data the data
	 * @param dataHubResponseJson the data hub response json
	 */
	@Override
	public void processData(DataJson data, DataHubResponseJson dataHubResponseJson) {
		// Only main hub responses carry field infos; any other response type leaves the data
		// unchanged.
		if(dataHubResponseJson instanceof GetDataJsonMainHubResponse){
			GetDataJsonMainHubResponse res=(GetDataJsonMainHubResponse)dataHubResponseJson;
			List<FieldInfoJson> fieldInfos = res.getFieldInfos();
			for (FieldInfoJson fieldInfoJson : fieldInfos) {
				// Each field info's regex is applied to the data content; a null result means
				// nothing matched and no field is added.
				ParsedDataField parsedDataField = IndexUtil.getParsedDataField(fieldInfoJson.getFieldRegex(), fieldInfoJson.getFieldName(), data.getContent());
				if(parsedDataField!=null){
					FieldJson fieldJson = new FieldJson();
					fieldJson.setFieldName(parsedDataField.getFieldName());
					fieldJson.setFieldValue(parsedDataField.getFieldValue());
					// Appends without checking for an existing field of the same name, so a name
					// can appear more than once.
					data.getFields().add(fieldJson);
				}
			}
		}
	}
	
	@Override
	public boolean isApplicableForDataCollection(String dataCollectoinName) {
		// Applies to every data collection.
		return true;
	}
}
