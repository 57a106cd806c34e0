/*
 * Response message with a validation flag, error text, command and integer extra, built through
 * Lombok.
 */
package com.zalnozo.britevio.domain.remote;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class ApiResponse {
    public boolean validation;
    public String error;
    public String command;
    public int extra;
}
