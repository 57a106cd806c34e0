/*
 * Outgoing request message of five strings, created through the Lombok builder or all-args
 * constructor.
 */
package com.zalnozo.britevio.domain.remote;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class ApiRequest {
    public String header;
    public String protocol;
    public String serial;
    public String command;
    public String data;
}
