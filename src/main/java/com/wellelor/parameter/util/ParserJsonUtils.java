package com.wellelor.parameter.util;

import com.wellelor.boyweather.utils.ParserJson;

/**
 * JSON解析，解析失败时返回null（同ParserJson）
 */
public class ParserJsonUtils extends ParserJson {
}
