package com.renredex.cxbx.model;

/**
 * 语义理解的结果：识别出的文字和语义
 * Fields of the result that the app does not use (rc, service, operation, ...) are skipped.
 */
public class UnderstanderModel {

    /**
     * 识别出的文字
     */
    private String text;

    /**
     * May be null; reaching slots takes a null check at each level.
     */
    private Semantic semantic;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Semantic getSemantic() {
        return semantic;
    }

    public void setSemantic(Semantic semantic) {
        this.semantic = semantic;
    }

    /**
     * 语义：槽位
     */
    public static class Semantic {

        /**
         * May also be null, so getSemantic().getSlots() needs two checks before use.
         */
        private Slots slots;

        public Slots getSlots() {
            return slots;
        }

        public void setSlots(Slots slots) {
            this.slots = slots;
        }
    }
}
